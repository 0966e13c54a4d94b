/*
 * Holds the shared composable lambdas used for the labels, hints and icons of the reset screens.
 * Each one is created once in the static initializer and then reused wherever a slot needs it, so
 * callers pass the same instance on every recomposition. Every field wraps one ResetContentSwitch
 * or ButtonLabelContent constant under a fixed integer key.
 */
package app.passwordreset;

import composable.ComposableLambda;

public abstract class ResetComposableSingletons {
    public static final ComposableLambda emailLabelLambda;
    public static final ComposableLambda passwordLabelLambda;
    public static final ComposableLambda emailHintLambda;
    public static final ComposableLambda resetCodeLabelLambda;
    public static final ComposableLambda newPasswordLabelLambda;
    public static final ComposableLambda confirmPasswordLabelLambda;
    public static final ComposableLambda leadingIconLambda;
    public static final ComposableLambda trailingIconLambda;
    public static final ComposableLambda supportingTextLambda;
    public static final ComposableLambda fingerprintIconLambda;
    public static final ComposableLambda backspaceIconLambda;

    static {
        // Text labels and icons come from ResetContentSwitch constants, and each constant's index
        // selects what its invoke draws. For example, emailLabel has index 3, so emailLabelLambda
        // renders the R.string.email text.
        ResetContentSwitch resetContentSwitch = ResetContentSwitch.emailLabel;
        emailLabelLambda = new ComposableLambda(-988586115, resetContentSwitch, false);
        ResetContentSwitch resetContentSwitch2 = ResetContentSwitch.passwordLabel;
        passwordLabelLambda = new ComposableLambda(-1126539610, resetContentSwitch2, false);
        ResetContentSwitch resetContentSwitch3 = ResetContentSwitch.emailHint;
        // emailHint has index 7, which falls into the default branch of ResetContentSwitch. That
        // branch renders the same email string as emailLabelLambda. This is the lambda
        // ResetFieldsContent uses to label its email field.
        emailHintLambda = new ComposableLambda(512142904, resetContentSwitch3, false);
        ResetContentSwitch resetContentSwitch4 = ResetContentSwitch.resetCodeLabel;
        resetCodeLabelLambda = new ComposableLambda(1982102319, resetContentSwitch4, false);
        ResetContentSwitch resetContentSwitch5 = ResetContentSwitch.newPasswordLabel;
        newPasswordLabelLambda = new ComposableLambda(-23388560, resetContentSwitch5, false);
        ResetContentSwitch resetContentSwitch6 = ResetContentSwitch.confirmPasswordLabel;
        confirmPasswordLabelLambda = new ComposableLambda(-2028879439, resetContentSwitch6, false);
        // The three fields built from here take ButtonLabelContent constants: leadingIconLambda
        // holds resetButton, trailingIconLambda holds defaultSaveButton, and supportingTextLambda
        // holds saveButton.
        ButtonLabelContent buttonLabelContent = ButtonLabelContent.resetButton;
        leadingIconLambda = new ComposableLambda(-286289533, buttonLabelContent, false);
        ButtonLabelContent buttonLabelContent2 = ButtonLabelContent.defaultSaveButton;
        trailingIconLambda = new ComposableLambda(1721075924, buttonLabelContent2, false);
        ButtonLabelContent buttonLabelContent3 = ButtonLabelContent.saveButton;
        supportingTextLambda = new ComposableLambda(-2077207690, buttonLabelContent3, false);
        // The two icon lambdas wrap the ResetContentSwitch branches that build and cache vector
        // Painters, so the icon paths are built only when one of these lambdas is first invoked.
        ResetContentSwitch resetContentSwitch7 = ResetContentSwitch.fingerprintIcon;
        fingerprintIconLambda = new ComposableLambda(1933482279, resetContentSwitch7, false);
        ResetContentSwitch resetContentSwitch8 = ResetContentSwitch.backspaceIcon;
        backspaceIconLambda = new ComposableLambda(1111811020, resetContentSwitch8, false);
    }
}
