/*
 * Creates three composable contents once at class initialisation, each tying a fixed key to one
 * SettingsButtonContent constant: SHARE_CRASH, CLEAR_CRASH and SIGN_OUT in that order.
 */
package app.ui2;

import app.compose.ComposableContent;

public abstract class StateComposables {
   public static final ComposableContent emptyLambda;
   public static final ComposableContent errorLambda;
   public static final ComposableContent loadingLambda;

   static {
      loadingLambda = new ComposableContent(1931428065, SettingsButtonContent.SHARE_CRASH, false);
      emptyLambda = new ComposableContent(-1668432778, SettingsButtonContent.CLEAR_CRASH, false);
      errorLambda = new ComposableContent(1483976729, SettingsButtonContent.SIGN_OUT, false);
   }
}
