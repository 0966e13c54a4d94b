/*
 * Empty ActionArguments subtype, passed as the argument class for action id 2097152.
 */
package accessibility;

import commands.ActionArguments;

public abstract class SetTextAction extends ActionArguments {
}
