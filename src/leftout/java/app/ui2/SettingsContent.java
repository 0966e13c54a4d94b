/*
 * Captures the arguments of a settings screen call, three strings, a PinEvent, an enabled flag,
 * three one-argument and three no-argument callbacks, and forwards them with the composer when
 * invoked.
 */
package app.ui2;

import app.auth.PinEvent;
import app.scan2.SettingsScreenKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsContent implements Function2 {
   public final String title;
   public final String subtitle;
   public final String footer;
   /**
    * Typed PinEvent, the same type PreferenceSetter passes for options 4 to 6.
    */
   public final PinEvent items;
   public final boolean enabled;
   public final Function1 onFirst;
   public final Function1 onSecond;
   public final Function1 onThird;
   public final Function0 onReset;
   public final Function0 onSave;
   public final Function0 onCancel;

   /**
    * changed is not stored; invoke computes its own flags, and each field is kept exactly as
    * passed, nulls included.
    */
   public SettingsContent(String title, String subtitle, String footer, PinEvent items, boolean enabled, Function1 onFirst, Function1 onSecond, Function1 onThird, Function0 onReset, Function0 onSave, Function0 onCancel, int changed) {
      this.title = title;
      this.subtitle = subtitle;
      this.footer = footer;
      this.items = items;
      this.enabled = enabled;
      this.onFirst = onFirst;
      this.onSecond = onSecond;
      this.onThird = onThird;
      this.onReset = onReset;
      this.onSave = onSave;
      this.onCancel = onCancel;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      int flags = RecomposeScopeImplKt.updateChangedFlags(1);
      // All eleven fields go out in declaration order, so a change to settingsScreen's parameter
      // order must be matched here; changedArg plays no part.
      SettingsScreenKt.settingsScreen(
         this.title,
         this.subtitle,
         this.footer,
         this.items,
         this.enabled,
         this.onFirst,
         this.onSecond,
         this.onThird,
         this.onReset,
         this.onSave,
         this.onCancel,
         composer,
         flags
      );
      return Unit.INSTANCE;
   }
}
