/*
 * Empty ActionArguments subtype, passed as the argument class for the move-window action.
 */
package accessibility;

import commands.ActionArguments;

public abstract class MoveWindowAction extends ActionArguments {
}
