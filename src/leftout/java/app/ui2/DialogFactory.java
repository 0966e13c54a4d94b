/*
 * Packages the arguments for one of four option rows and renders it when invoked as a composable
 * body. The kind field chooses the target: 0 a settings option, 1 a language option, 2 a sort
 * chip, and any other value the last-used reader row. first and second are typed as Object so one
 * class can carry either two strings or a reader choice and a Long.
 */
package app.ui2;

import app.auth.screens.AuthScreens;
import app.auth.screens.CustomersScreenKt;
import app.scan.ReaderChoice;
import app.scan2.ReaderScreenKt;
import app.scan2.SettingsScreenKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DialogFactory implements Function2 {
   public final int kind;
   public final Object first;
   public final Object second;
   public final boolean flag;
   public final Function0 onConfirm;

   /**
    * The boolean comes second here but is stored apart from the strings; kind must be 0, 1 or 2,
    * because a larger kind would cast the first String to ReaderChoice and fail.
    */
   public DialogFactory(String first, boolean flag, String second, Function0 onConfirm, int changed, int kind) {
      this.kind = kind;
      this.first = first;
      this.flag = flag;
      this.second = second;
      this.onConfirm = onConfirm;
   }

   /**
    * Always sets kind 3, which the switch sends to its default branch.
    */
   public DialogFactory(ReaderChoice first, Long second, boolean flag, Function0 onConfirm, int changed) {
      this.kind = 3;
      this.first = first;
      this.second = second;
      this.flag = flag;
      this.onConfirm = onConfirm;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      int kind = this.kind;
      Composer composer = (Composer)composerArg;
      switch (kind) {
         case 0:
            String settingTitle = (String)this.first;
            String settingValue = (String)this.second;
            int settingFlags = RecomposeScopeImplKt.updateChangedFlags(385);
            SettingsScreenKt.settingsOption(settingTitle, this.flag, settingValue, this.onConfirm, composer, settingFlags);
            break;
         case 1:
            String languageTitle = (String)this.first;
            String languageValue = (String)this.second;
            int languageFlags = RecomposeScopeImplKt.updateChangedFlags(385);
            AuthScreens.languageOption(languageTitle, this.flag, languageValue, this.onConfirm, composer, languageFlags);
            break;
         case 2:
            String sortTitle = (String)this.first;
            String sortValue = (String)this.second;
            int sortFlags = RecomposeScopeImplKt.updateChangedFlags(385);
            CustomersScreenKt.sortChip(sortTitle, this.flag, sortValue, this.onConfirm, composer, sortFlags);
            break;
         default:
            // Reached by kind 3 from the reader constructor, so these casts match the stored
            // types.
            ReaderChoice reader = (ReaderChoice)this.first;
            Long lastUsed = (Long)this.second;
            int readerFlags = RecomposeScopeImplKt.updateChangedFlags(1);
            ReaderScreenKt.showLastUsedReader(reader, lastUsed, this.flag, this.onConfirm, composer, readerFlags);
      }

      return Unit.INSTANCE;
   }
}
