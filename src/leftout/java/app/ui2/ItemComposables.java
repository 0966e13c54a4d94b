/*
 * Holds one composable content, created at class initialisation, that wraps the CLEAR_READER
 * button content under a fixed key.
 */
package app.ui2;

import app.compose.ComposableContent;

public abstract class ItemComposables {
   public static final ComposableContent itemLambda;

   static {
      itemLambda = new ComposableContent(-207296870, SettingsButtonContent.CLEAR_READER, false);
   }
}
