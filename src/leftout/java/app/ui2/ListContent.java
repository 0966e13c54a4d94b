/*
 * Adapts a reader choice and a click callback into a composable body that draws either the default
 * reader section or a single reader item.
 */
package app.ui2;

import app.scan.ReaderChoice;
import app.scan2.ReaderSettingsUi;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ListContent implements Function2 {
   public final int flag;
   public final ReaderChoice items;
   public final Function0 onItem;

   /**
    * changed is dropped; the flag value alone picks the layout.
    */
   public ListContent(ReaderChoice items, Function0 onItem, int changed, int flag) {
      this.flag = flag;
      this.items = items;
      this.onItem = onItem;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      int flag = this.flag;
      Composer composer = (Composer)composerArg;
      // Only 0 selects defaultReaderSection; every other flag value, not just 1, renders
      // readerItem with the same two values.
      switch (flag) {
         case 0:
            int sectionFlags = RecomposeScopeImplKt.updateChangedFlags(49);
            ReaderSettingsUi.defaultReaderSection(this.items, this.onItem, composer, sectionFlags);
            break;
         default:
            int itemFlags = RecomposeScopeImplKt.updateChangedFlags(1);
            ReaderSettingsUi.readerItem(this.items, this.onItem, composer, itemFlags);
      }

      return Unit.INSTANCE;
   }
}
