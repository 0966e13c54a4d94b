/*
 * Renders one of two fixed toolbar pieces as a composable body: variant 0 draws an app bar with a
 * back arrow and the localized back label, and any other variant draws the settings-about text.
 * The two shared instances are the ones ComposableSingletons wraps.
 */
package app.ui2;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import net.mivalin.elmbridge.R;

import app.scan2.ArrowIcons;
import app.scan2.StringResources;
import app.ui3.AppBarKt;
import app.ui3.AppText;

public final class ToolbarContent implements Function2 {
   /**
    * backIcon has variant 0 and settingsTitle variant 1; the constructor is public, so any other
    * value also reaches the text branch.
    */
   public static final ToolbarContent backIcon = new ToolbarContent(0);
   public static final ToolbarContent settingsTitle = new ToolbarContent(1);
   public final int variant;

   public ToolbarContent(int variant) {
      this.variant = variant;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      // Low two bits equal to 2 mean nothing changed, so the group is skipped.
      if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
         return Unit.INSTANCE;
      } else {
         switch (this.variant) {
            case 0:
               AppBarKt.appBar(ArrowIcons.backArrow(), StringResources.stringResource(R.string.back, composer), null, 0L, composer, 0, 12);
               break;
            default:
               // Only the settings_about string varies; every other argument is a fixed value in
               // this call.
               AppText.text(
                  StringResources.stringResource(R.string.settings_about, composer),
                  null,
                  0L,
                  0L,
                  null,
                  null,
                  0L,
                  null,
                  0L,
                  0,
                  false,
                  0,
                  0,
                  null,
                  composer,
                  0,
                  0,
                  131070
               );
         }

         return Unit.INSTANCE;
      }
   }
}
