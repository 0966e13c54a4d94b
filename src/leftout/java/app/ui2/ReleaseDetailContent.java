/*
 * Captures every argument of a release detail call and replays it when invoked as a composable
 * body, adding the composer and freshly computed changed flags.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import net.mivalin.elmbridge.data.AppRelease;

import app.scan2.ReleaseDetailScreenKt;

public final class ReleaseDetailContent implements Function2 {
   public final Function0 onBack;
   public final String url;
   public final int index;
   public final String label;
   public final AppRelease release;
   public final boolean enabled;
   public final boolean visible;
   public final Function0 onAction;
   public final Function1 onSelect;

   /**
    * changed is accepted but not kept, so the replayed call never sees the caller's original
    * flags.
    */
   public ReleaseDetailContent(Function0 onBack, String url, int index, String label, AppRelease release, boolean enabled, boolean visible, Function0 onAction, Function1 onSelect, int changed) {
      this.onBack = onBack;
      this.url = url;
      this.index = index;
      this.label = label;
      this.release = release;
      this.enabled = enabled;
      this.visible = visible;
      this.onAction = onAction;
      this.onSelect = onSelect;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      // changedArg from the composer is ignored here.
      int flags = RecomposeScopeImplKt.updateChangedFlags(1);
      // Arguments keep the constructor order: back callback, url, index, label, release, the two
      // booleans, the action callback, then the select callback.
      ReleaseDetailScreenKt.showRelease(
         this.onBack, this.url, this.index, this.label, this.release, this.enabled, this.visible, this.onAction, this.onSelect, composer, flags
      );
      return Unit.INSTANCE;
   }
}
