/*
 * Empty ActionArguments subtype, passed as the argument class for action ids 1024 and 2048.
 */
package accessibility;

import commands.ActionArguments;

public abstract class HtmlNavigationAction extends ActionArguments {
}
