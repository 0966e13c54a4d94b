/*
 * Renders one of three outlined text fields of the reset form, chosen by index: 0 edits the email,
 * 1 the reset code, and any other value the new password. Each branch reads its text from the
 * shared ResetState and passes onSubmit in the callback slot after the text. The first two
 * branches also read the current layout direction and add a semantics step whose setter is cached
 * in the composition. The password branch masks its text and adds no semantics step.
 */
package app.passwordreset;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.c_2;
import androidx.compose.ui.platform.a_2;

import app.auth.ResetState;

import app.scan.SemanticsSetter;

import core.Unit;

import functions.Function1;
import functions.Function2;

import keyboard.KeyboardOptions;

import material.TextFields;

import platform.CompositionLocals;

import runtime.Composer;
import runtime.ComposerCompanion;

import semantics.SemanticsModifiers;

import transformation.PasswordVisualTransformation;

import units.LayoutDirection;

public final class ResetFieldsContent implements Function2 {
    /**
     * One callback serves whichever field this instance draws. It is placed right after the text
     * in every outlinedTextField call below.
     */
    public final Function1 onSubmit;
    public final ResetState uiState;
    public final int index;

    public ResetFieldsContent(ResetState resetState, Function1 function1, int i) {
        this.index = i;
        this.uiState = resetState;
        this.onSubmit = function1;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The FillElement held in c_2.a is the base modifier for all three branches.
        FillElement fillElement = c_2.a;
        switch (this.index) {
            case 0:
                Composer composer = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Reading the direction through the composition local ties this branch to that
                    // local. The direction's ordinal is the key that decides whether the cached
                    // setter is kept.
                    LayoutDirection layoutDirection = (LayoutDirection) composer.consume(CompositionLocals.LocalLayoutDirection);
                    String str = this.uiState.email;
                    // This differs from the reset-code field only in the first argument, 6 against
                    // 2. The new-password field uses 7 and 6.
                    KeyboardOptions keyboardOptions = new KeyboardOptions(6, 6, 115);
                    composer.startReplaceGroup(5004770);
                    boolean changed = composer.changed(layoutDirection.ordinal());
                    Object remembered = composer.rememberedValue();
                    // The SemanticsSetter is rebuilt only when the direction ordinal has changed
                    // or the slot holds the Empty marker. Otherwise the cached one is passed into
                    // the semantics step.
                    if (changed || remembered == ComposerCompanion.Empty) {
                        remembered = new SemanticsSetter(6, layoutDirection);
                        composer.updateRememberedValue(remembered);
                    }
                    composer.end(false);
                    // The semantics step is applied to the base element first, and the
                    // "reset-email" string step wraps the result. The label comes from
                    // emailHintLambda.
                    TextFields.outlinedTextField(str, this.onSubmit, a_2.a(SemanticsModifiers.semantics(fillElement, false, (Function1) remembered), "reset-email"), false, null, ResetComposableSingletons.emailHintLambda, null, null, null, null, null, keyboardOptions, null, true, 0, 0, null, null, composer, 1572864, 12779520, 8224696);
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    LayoutDirection layoutDirection2 = (LayoutDirection) composer2.consume(CompositionLocals.LocalLayoutDirection);
                    String str2 = this.uiState.code;
                    // This follows the email flow, but reads code, keys a SemanticsSetter of
                    // variant 7, and uses the "reset-code" string and resetCodeLabelLambda.
                    KeyboardOptions keyboardOptions2 = new KeyboardOptions(2, 6, 115);
                    composer2.startReplaceGroup(5004770);
                    boolean changed2 = composer2.changed(layoutDirection2.ordinal());
                    Object remembered2 = composer2.rememberedValue();
                    if (changed2 || remembered2 == ComposerCompanion.Empty) {
                        remembered2 = new SemanticsSetter(7, layoutDirection2);
                        composer2.updateRememberedValue(remembered2);
                    }
                    composer2.end(false);
                    TextFields.outlinedTextField(str2, this.onSubmit, a_2.a(SemanticsModifiers.semantics(fillElement, false, (Function1) remembered2), "reset-code"), false, null, ResetComposableSingletons.resetCodeLabelLambda, null, null, null, null, null, keyboardOptions2, null, true, 0, 0, null, null, composer2, 1572864, 12779520, 8224696);
                }
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    // The new password is always masked by a freshly created
                    // PasswordVisualTransformation. The modifier is built directly from c_2.a and
                    // "reset-password" without a semantics step, so this branch never reads the
                    // layout direction.
                    TextFields.outlinedTextField(this.uiState.newPassword, this.onSubmit, a_2.a(c_2.a, "reset-password"), false, null, ResetComposableSingletons.newPasswordLabelLambda, null, null, null, null, new PasswordVisualTransformation(), new KeyboardOptions(7, 6, 115), null, true, 0, 0, null, null, composer3, 1573248, 12779520, 8208312);
                }
                return Unit.INSTANCE;
        }
    }
}
