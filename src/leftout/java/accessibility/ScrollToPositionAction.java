/*
 * Empty ActionArguments subtype, passed as the argument class for the scroll-to-position action.
 */
package accessibility;

import commands.ActionArguments;

public abstract class ScrollToPositionAction extends ActionArguments {
}
