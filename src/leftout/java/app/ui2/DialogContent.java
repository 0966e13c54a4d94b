/*
 * Adapts a title, message and dismiss callback into a two-argument composable body that draws
 * either a dialog or a leaf item, depending on mode.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.advanced.HubScreen;
import app.scan2.ReleaseDetailScreenKt;

public final class DialogContent implements Function2 {
   public final int mode;
   public final String title;
   public final String message;
   public final Function0 onDismiss;

   /**
    * The changed argument is not stored; invoke derives its flags from a constant instead.
    */
   public DialogContent(String title, String message, Function0 onDismiss, int changed, int mode) {
      this.mode = mode;
      this.title = title;
      this.message = message;
      this.onDismiss = onDismiss;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      int mode = this.mode;
      Composer composer = (Composer)composerArg;
      // Mode 0 calls showDialog; any other mode value falls through to showLeafItem, with the same
      // three values passed in the same order.
      switch (mode) {
         case 0:
            int dialogFlags = RecomposeScopeImplKt.updateChangedFlags(49);
            ReleaseDetailScreenKt.showDialog(this.title, this.message, this.onDismiss, composer, dialogFlags);
            break;
         default:
            int leafFlags = RecomposeScopeImplKt.updateChangedFlags(1);
            HubScreen.showLeafItem(this.title, this.message, this.onDismiss, composer, leafFlags);
      }

      return Unit.INSTANCE;
   }
}
