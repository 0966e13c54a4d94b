/*
 * Builds ten shared static values once, during class initialization, by wrapping one ScreenContent
 * or ButtonLabelLambda constant per field in a b2.c_2 together with a fixed int key and the flag
 * false. The fields are final and set only in the static block, so every reader gets the same ten
 * objects for the life of the class.
 */
package app.vehicle;

public abstract class CustomerScreenLambdas {

    public static final b2.c_2 closeButtonLambda;
    public static final b2.c_2 emailLambda;
    public static final b2.c_2 footerLambda;
    public static final b2.c_2 fullNameLambda;
    public static final b2.c_2 headerLambda;
    public static final b2.c_2 mobileHintLambda;
    public static final b2.c_2 mobileLambda;
    public static final b2.c_2 newTitleLambda;
    public static final b2.c_2 notesHintLambda;
    public static final b2.c_2 notesLambda;

    static {
        ScreenContent screenContent = ScreenContent.newTitle;
        newTitleLambda = new b2.c_2(1791725250, screenContent, false);

        ScreenContent screenContent2 = ScreenContent.closeButton;
        closeButtonLambda = new b2.c_2(-1166371167, screenContent2, false);

        ScreenContent screenContent3 = ScreenContent.fullName;
        fullNameLambda = new b2.c_2(1823465433, screenContent3, false);

        ScreenContent screenContent4 = ScreenContent.mobileField;
        mobileLambda = new b2.c_2(-5953712, screenContent4, false);

        ScreenContent screenContent5 = ScreenContent.mobileHint;
        mobileHintLambda = new b2.c_2(1293453789, screenContent5, false);

        ScreenContent screenContent6 = ScreenContent.emailField;
        emailLambda = new b2.c_2(-144739119, screenContent6, false);

        ScreenContent screenContent7 = ScreenContent.notesField;
        notesLambda = new b2.c_2(-283524526, screenContent7, false);

        ScreenContent screenContent8 = ScreenContent.notesHint;
        notesHintLambda = new b2.c_2(-1994197007, screenContent8, false);

        // The last two fields wrap ButtonLabelLambda values instead: footerLambda takes
        // SaveAndVehicle and headerLambda takes SaveOnly.
        ButtonLabelLambda buttonLabelLambda = ButtonLabelLambda.SaveAndVehicle;
        footerLambda = new b2.c_2(1120905254, buttonLabelLambda, false);

        ButtonLabelLambda buttonLabelLambda2 = ButtonLabelLambda.SaveOnly;
        headerLambda = new b2.c_2(1105057139, buttonLabelLambda2, false);
    }
}
