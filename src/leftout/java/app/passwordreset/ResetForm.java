/*
 * Connects the reset form's state and callbacks to AuthScreens.signInScreen. On each run it reads
 * the current string from textState and builds, or reuses, a LanguageChoiceHandler over the
 * validator and that state. It then passes that handler together with the LoginState and the
 * email, code, password, back and submit callbacks.
 */
package app.passwordreset;

import app.ui.LanguageChoiceHandler;

import app.auth.AppearancePrefs;
import app.auth.LoginState;

import app.auth.screens.AuthScreens;

import runtime.Composer;
import runtime.ComposerCompanion;
import runtime.MutableState;

import functions.ActionCallback;
import functions.Function1;
import functions.Function2;

import core.Unit;

public final class ResetForm implements Function2 {
    public final ActionCallback onBack;
    public final Function1 onCodeChange;
    public final Function1 onEmailChange;
    public final Function1 onPasswordChange;
    public final ActionCallback onSubmit;
    /**
     * The same state object is both read for the current text and given to the handler, so
     * anything the handler writes into it appears as the text on the next run.
     */
    public final MutableState textState;
    public final LoginState uiState;
    public final AppearancePrefs validator;

    public ResetForm(LoginState uiState, Function1 onEmailChange, Function1 onCodeChange, Function1 onPasswordChange, ActionCallback onBack, ActionCallback onSubmit, AppearancePrefs validator, MutableState textState) {
        this.uiState = uiState;
        this.onEmailChange = onEmailChange;
        this.onCodeChange = onCodeChange;
        this.onPasswordChange = onPasswordChange;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
        this.validator = validator;
        this.textState = textState;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The body is skipped only when the low two bits of the flags equal 2 and the composer
        // allows skipping. Otherwise the screen is composed again with fresh values.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            String str = (String) this.textState.getValue();
            composer.startReplaceGroup(-1633490746);
            // The key is instance identity of validator. A new textState object by itself does not
            // rebuild the cached handler, because textState is not part of the key.
            boolean changed = composer.changedInstance(this.validator);
            Object remembered = composer.rememberedValue();
            if (changed || remembered == ComposerCompanion.Empty) {
                remembered = new LanguageChoiceHandler(this.validator, this.textState, 1);
                composer.updateRememberedValue(remembered);
            }
            composer.end(false);
            // The string read above goes in the second position, so the screen receives the value
            // that textState held at the moment of this run.
            AuthScreens.signInScreen(this.uiState, str, this.onEmailChange, this.onCodeChange, this.onPasswordChange, this.onBack, this.onSubmit, (Function1) remembered, composer, 0);
        }
        return Unit.INSTANCE;
    }
}
