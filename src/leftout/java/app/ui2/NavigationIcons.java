/*
 * Renders the back and close icon buttons of several screens and the floating action containers
 * that host them, selected by kind. Each container kind builds a new NavigationIcons of a paired
 * icon kind with the same onClick, wraps it in a keyed composable lambda and passes it to fab, so
 * one click callback reaches the nested button. The pairs are 1 to 0, 3 to 2, 5 to 4, 8 to 7 and
 * every unlisted kind to 9; kind 6 is not wrapped by any container in this class. Each branch
 * checks the skip condition before composing and returns Unit.
 */
package app.ui2;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;

import app.compose.ComposableContent;
import app.compose.ComposableLambdaHolder;
import app.ui.theme.ThemeTokens;
import app.ui3.FabKt;
import app.ui3.IconButtonKt;
import app.vehicle.CustomerScreenLambdas;
import app.vehicle.FieldStyles;
import app.vehicle.IconStyles;
import app.vehicle.ThemeStyles;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class NavigationIcons implements Function2 {
   /**
    * Values 0 to 9 select a specific branch; any other value, negative ones included, takes the
    * default container branch.
    */
   public final int kind;
   /**
    * Shared click action; containers hand this same instance to the nested icon they create.
    */
   public final Function0 onClick;

   public NavigationIcons(int kind, Function0 onClick) {
      this.kind = kind;
      this.onClick = onClick;
   }

   // In every case, changed flags whose low two bits equal 2 mean nothing changed, so the group is skipped.
   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // Set in most icon-button branches just before use; branch 9 uses its own local instead.
      ComposableContent icon;
      switch (this.kind) {
         case 0: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Tags the modifier "about-back" for UI tests, then adds padding using the theme
               // surface token.
               Modifier modifier = PaddingKt.padding(
                  TestTagKt.testTag(Modifier.Companion, "about-back"), ThemeTokens.surface, 0.0F, 2
               );
               icon = ComposableSingletons.dialogLambda;
               // onClick is passed unchanged, so tapping the button runs the callback given to
               // this instance or to the container that built it.
               IconButtonKt.iconButton(this.onClick, modifier, false, null, icon, composer, 196608);
            }

            return Unit.INSTANCE;
         }
         case 1: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Kind 1 places the shared toolbar content and wraps a new kind-0 instance, built
               // each time this branch composes, in a keyed lambda.
               FabKt.fab(
                  ComposableSingletons.toolbarLambda,
                  null,
                  ComposableLambdaHolder.composableLambda(1643626906, new NavigationIcons(0, this.onClick), composer),
                  null,
                  0.0F,
                  null,
                  null,
                  composer,
                  390,
                  250
               );
            }

            return Unit.INSTANCE;
         }
         case 2: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Same layout as the other back buttons but tagged "add-close" and showing the
               // close button content from the customer screen lambdas.
               Modifier modifier = PaddingKt.padding(
                  TestTagKt.testTag(Modifier.Companion, "add-close"), ThemeTokens.surface, 0.0F, 2
               );
               icon = CustomerScreenLambdas.closeButtonLambda;
               IconButtonKt.iconButton(this.onClick, modifier, false, null, icon, composer, 196608);
            }

            return Unit.INSTANCE;
         }
         case 3: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Kind 3 hosts the add-close button of kind 2 beside the new-title content.
               FabKt.fab(
                  CustomerScreenLambdas.newTitleLambda,
                  null,
                  ComposableLambdaHolder.composableLambda(2144381764, new NavigationIcons(2, this.onClick), composer),
                  null,
                  0.0F,
                  null,
                  null,
                  composer,
                  390,
                  250
               );
            }

            return Unit.INSTANCE;
         }
         case 4: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Tagged "add-vehicle-back"; the icon slot receives the secondary button style
               // content.
               Modifier modifier = PaddingKt.padding(
                  TestTagKt.testTag(Modifier.Companion, "add-vehicle-back"), ThemeTokens.surface, 0.0F, 2
               );
               icon = ThemeStyles.secondaryButtonStyle;
               IconButtonKt.iconButton(this.onClick, modifier, false, null, icon, composer, 196608);
            }

            return Unit.INSTANCE;
         }
         case 5: {
            Composer composer = (Composer)composerArg;
            // The condition is inverted here, but the outcome matches the other branches: compose
            // unless the flags say unchanged and the composer is skipping.
            if ((((Number)changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
               // Kind 5 hosts the kind-4 back button beside the primary button style content.
               FabKt.fab(
                  ThemeStyles.primaryButtonStyle,
                  null,
                  ComposableLambdaHolder.composableLambda(-1546684610, new NavigationIcons(4, this.onClick), composer),
                  null,
                  0.0F,
                  null,
                  null,
                  composer,
                  390,
                  250
               );
               return Unit.INSTANCE;
            } else {
               composer.skipToGroupEnd();
               return Unit.INSTANCE;
            }
         }
         case 6: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Tagged "detail-back" with the car icon style content; no container kind in this
               // class creates kind 6.
               Modifier modifier = PaddingKt.padding(
                  TestTagKt.testTag(Modifier.Companion, "detail-back"), ThemeTokens.surface, 0.0F, 2
               );
               icon = IconStyles.carIconStyle;
               IconButtonKt.iconButton(this.onClick, modifier, false, null, icon, composer, 196608);
            }

            return Unit.INSTANCE;
         }
         case 7: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Tagged "edit-customer-back" with the make-field style content, and hosted by kind
               // 8.
               Modifier modifier = PaddingKt.padding(
                  TestTagKt.testTag(Modifier.Companion, "edit-customer-back"), ThemeTokens.surface, 0.0F, 2
               );
               icon = FieldStyles.makeFieldStyle;
               IconButtonKt.iconButton(this.onClick, modifier, false, null, icon, composer, 196608);
            }

            return Unit.INSTANCE;
         }
         case 8: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Kind 8 hosts kind 7, so the customer-edit back button sits inside a container led
               // by the name-field style content.
               FabKt.fab(
                  FieldStyles.nameFieldStyle,
                  null,
                  ComposableLambdaHolder.composableLambda(-534575031, new NavigationIcons(7, this.onClick), composer),
                  null,
                  0.0F,
                  null,
                  null,
                  composer,
                  390,
                  250
               );
            }

            return Unit.INSTANCE;
         }
         case 9: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               Modifier modifier = PaddingKt.padding(
                  TestTagKt.testTag(Modifier.Companion, "edit-vehicle-back"), ThemeTokens.surface, 0.0F, 2
               );
               // Held in its own local rather than icon; the button is tagged "edit-vehicle-back"
               // and hosted by the default branch.
               ComposableContent vehicleIcon = FieldStyles.vinFieldStyle;
               IconButtonKt.iconButton(this.onClick, modifier, false, null, vehicleIcon, composer, 196608);
            }

            return Unit.INSTANCE;
         }
         default: {
            Composer composer = (Composer)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Reached for 10 and above and for negative kinds; hosts a kind-9 button beside the
               // mileage-field style content.
               FabKt.fab(
                  FieldStyles.mileageFieldStyle,
                  null,
                  ComposableLambdaHolder.composableLambda(-1031637059, new NavigationIcons(9, this.onClick), composer),
                  null,
                  0.0F,
                  null,
                  null,
                  composer,
                  390,
                  250
               );
            }

            return Unit.INSTANCE;
         }
      }
   }
}
