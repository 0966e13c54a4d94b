/*
 * Empty ActionArguments subtype, passed as the argument class for the set-progress action.
 */
package accessibility;

import commands.ActionArguments;

public abstract class SetProgressAction extends ActionArguments {
}
