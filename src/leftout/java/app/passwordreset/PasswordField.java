/*
 * Renders the password text field of a sign-in form as a composable lambda. invoke receives the
 * Composer and the change flags, reads the password from the held LoginState, and emits one
 * outlined text field. The showPassword state does two jobs: it chooses the visual transformation,
 * and it is handed to the trailing-icon lambda, so the text shows masked or plain depending on its
 * value. The keyboard action is built from onToggle and cached in the composition, so it keeps the
 * same instance across recompositions until onToggle changes.
 */
package app.passwordreset;

import app.auth.LoginState;

import app.scan.AuthFieldLambda;

import composable.ComposableLambda;
import composable.ComposableLambdas;

import core.Unit;

import focus.FocusRequester;

import functions.ActionCallback;
import functions.Function1;
import functions.Function2;

import keyboard.KeyboardActions;
import keyboard.KeyboardOptions;

import material.TextFields;

import modifier.Modifier;

import runtime.Composer;
import runtime.ComposerCompanion;
import runtime.MutableState;

import transformation.IdentityTransformation;
import transformation.PasswordVisualTransformation;
import transformation.VisualTransformation;

public final class PasswordField implements Function2 {
    public final FocusRequester focusRequester;
    public final Function1 onImeAction;
    public final ActionCallback onToggle;
    /**
     * The same state object is read here to pick masking and is also passed to the trailing icon,
     * so both always agree on whether the text is shown.
     */
    public final MutableState showPassword;
    public final LoginState uiState;

    public PasswordField(LoginState loginState, ActionCallback actionCallback, FocusRequester focusRequester, Function1 function1, MutableState mutableState) {
        this.uiState = loginState;
        this.onToggle = actionCallback;
        this.focusRequester = focusRequester;
        this.onImeAction = function1;
        this.showPassword = mutableState;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The body is skipped, and the previous output kept, only when the low two bits of the
        // flags equal 2 and the composer allows skipping. For example, flags 6 (binary 110) give 6
        // & 3 = 2, while flags 1 give 1 and force the body to run.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            String str = this.uiState.password;
            MutableState mutableState = this.showPassword;
            // True shows plain text through IdentityTransformation. False masks the text with a
            // PasswordVisualTransformation that is newly created on every run of this branch.
            VisualTransformation visualTransformation = ((Boolean) mutableState.getValue()).booleanValue() ? IdentityTransformation.INSTANCE : new PasswordVisualTransformation();
            KeyboardOptions keyboardOptions = new KeyboardOptions(7, 7, 115);
            // The group opened here must be closed by the end(false) call below before any other
            // content is emitted, or the composer's group structure stops matching between
            // compositions.
            composer.startReplaceGroup(5004770);
            ActionCallback actionCallback = this.onToggle;
            boolean changed = composer.changed(actionCallback);
            Object remembered = composer.rememberedValue();
            // The wrapper around onToggle is rebuilt only when onToggle differs from the value
            // seen last time, or when the slot still holds the Empty marker on first composition.
            // Otherwise the cached instance is reused.
            if (changed || remembered == ComposerCompanion.Empty) {
                remembered = new androidx.room.f(3, actionCallback);
                composer.updateRememberedValue(remembered);
            }
            composer.end(false);
            KeyboardActions keyboardActions = new KeyboardActions((Function1) remembered, null, 62);
            // The modifier chain starts from c_2.a, passes through a step that takes
            // focusRequester, and ends with a step that takes the "password" string. This is how
            // the field is tied to the focusRequester held by this lambda.
            Modifier modifier = androidx.compose.ui.platform.a_2.a(androidx.compose.ui.focus.a_2.a(androidx.compose.foundation.layout.c_2.a, this.focusRequester), "password");
            ComposableLambda passwordLabel = ResetComposableSingletons.passwordLabelLambda;
            ComposableLambda trailingIcon = ComposableLambdas.rememberComposableLambda(-1406030141, new AuthFieldLambda(mutableState, 4), composer);
            // onImeAction goes in the callback slot right after the text. The label is the shared
            // passwordLabelLambda, and the cached keyboard actions and the chosen transformation
            // are passed alongside it.
            TextFields.outlinedTextField(str, this.onImeAction, modifier, false, null, passwordLabel, null, null, trailingIcon, null, visualTransformation, keyboardOptions, keyboardActions, true, 0, 0, null, null, composer, 806879232, 12779520, 8142264);
        }
        return Unit.INSTANCE;
    }
}
