/*
 * Holds three composable contents created once when the class initialises, each pairing a fixed
 * integer key with one of the shared ToolbarContent or SettingsButtonContent instances.
 */
package app.ui2;

import app.compose.ComposableContent;

public abstract class ComposableSingletons {
   public static final ComposableContent dialogLambda;
   public static final ComposableContent listLambda;
   public static final ComposableContent toolbarLambda;

   static {
      toolbarLambda = new ComposableContent(1912792284, ToolbarContent.settingsTitle, false);
      dialogLambda = new ComposableContent(-1183894435, ToolbarContent.backIcon, false);
      listLambda = new ComposableContent(1963509720, SettingsButtonContent.CHECK_UPDATE, false);
   }
}
