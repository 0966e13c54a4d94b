/*
 * Empty ActionArguments subtype, passed as the argument class for action ids 256 and 512.
 */
package accessibility;

import commands.ActionArguments;

public abstract class MoveGranularityAction extends ActionArguments {
}
