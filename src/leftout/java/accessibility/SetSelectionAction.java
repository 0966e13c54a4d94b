/*
 * Empty ActionArguments subtype, passed as the argument class for action id 131072.
 */
package accessibility;

import commands.ActionArguments;

public abstract class SetSelectionAction extends ActionArguments {
}
