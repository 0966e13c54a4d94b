/*
 * Builds eleven shared ComposableContent constants once, when the class is first initialized. Each
 * wraps an existing singleton with a fixed integer key and a false flag. The wrapped singletons
 * come from three sources: ScreenContent, ButtonLabelLambda and IconAndLabelRenderer. Callers read
 * the fields directly and never rebuild them. To see what a field refers to, read its assignment:
 * nameFieldStyle wraps ScreenContent.editCustomer.
 */
package app.vehicle;

import composable.ComposableContent;

public abstract class FieldStyles {
    public static final ComposableContent nameFieldStyle;
    public static final ComposableContent makeFieldStyle;
    public static final ComposableContent modelFieldStyle;
    public static final ComposableContent yearFieldStyle;
    public static final ComposableContent plateFieldStyle;
    public static final ComposableContent mileageFieldStyle;
    public static final ComposableContent vinFieldStyle;
    public static final ComposableContent colorFieldStyle;
    public static final ComposableContent notesFieldStyle;
    public static final ComposableContent costFieldStyle;
    public static final ComposableContent dateFieldStyle;

    static {
        // Five constants wrap ScreenContent singletons (editCustomer, defaultBack, fullNameLabel,
        // editVehicle, backLabel). Five wrap ButtonLabelLambda singletons (RetryEdit, RetryButton,
        // NotListedAlt, EditSave, EditCancel). One wraps an IconAndLabelRenderer.
        ScreenContent editCustomer = ScreenContent.editCustomer;
        nameFieldStyle = new ComposableContent(129417287, editCustomer, false);
        ScreenContent defaultBack = ScreenContent.defaultBack;
        makeFieldStyle = new ComposableContent(1908763238, defaultBack, false);
        ButtonLabelLambda retryEdit = ButtonLabelLambda.RetryEdit;
        modelFieldStyle = new ComposableContent(-692625953, retryEdit, false);
        ScreenContent fullNameLabel = ScreenContent.fullNameLabel;
        yearFieldStyle = new ComposableContent(-1659539809, fullNameLabel, false);
        // plateFieldStyle wraps IconAndLabelRenderer.notesLabel, the index-0 renderer, which draws
        // the cust_notes string. The same singleton object is shared with any other holder that
        // references notesLabel.
        IconAndLabelRenderer notesLabel = IconAndLabelRenderer.notesLabel;
        plateFieldStyle = new ComposableContent(751765910, notesLabel, false);
        ScreenContent editVehicle = ScreenContent.editVehicle;
        mileageFieldStyle = new ComposableContent(1068694459, editVehicle, false);
        ScreenContent backLabel = ScreenContent.backLabel;
        vinFieldStyle = new ComposableContent(1739541466, backLabel, false);
        ButtonLabelLambda retryButton = ButtonLabelLambda.RetryButton;
        colorFieldStyle = new ComposableContent(735643987, retryButton, false);
        ButtonLabelLambda notListedAlt = ButtonLabelLambda.NotListedAlt;
        notesFieldStyle = new ComposableContent(592794742, notListedAlt, false);
        ButtonLabelLambda editSave = ButtonLabelLambda.EditSave;
        costFieldStyle = new ComposableContent(-1754413584, editSave, false);
        ButtonLabelLambda editCancel = ButtonLabelLambda.EditCancel;
        dateFieldStyle = new ComposableContent(559338557, editCancel, false);
    }
}
