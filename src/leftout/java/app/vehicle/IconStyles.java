/*
 * Builds twelve shared ComposableContent constants once, in the static initializer. Each wraps a
 * singleton from ScreenContent or ButtonLabelLambda with a fixed integer key and a false flag.
 * Callers read the fields directly. What a field wraps is set only by its assignment:
 * homeIconStyle, for example, holds ScreenContent.detailTitle.
 */
package app.vehicle;

import composable.ComposableContent;

/**
 * Abstract with only static members, so it only holds constants; nothing in it creates an
 * instance.
 */
public abstract class IconStyles {
    public static final ComposableContent homeIconStyle;
    public static final ComposableContent carIconStyle;
    public static final ComposableContent serviceIconStyle;
    public static final ComposableContent fuelIconStyle;
    public static final ComposableContent costIconStyle;
    public static final ComposableContent calendarIconStyle;
    public static final ComposableContent alertIconStyle;
    public static final ComposableContent editIconStyle;
    public static final ComposableContent deleteIconStyle;
    public static final ComposableContent addIconStyle;
    public static final ComposableContent searchIconStyle;
    public static final ComposableContent menuIconStyle;

    static {
        // The first five constants wrap ScreenContent singletons (detailTitle, backIcon, editIcon,
        // addVehicleLabel, blankContent).
        ScreenContent detailTitle = ScreenContent.detailTitle;
        homeIconStyle = new ComposableContent(-1293089754, detailTitle, false);
        ScreenContent backIcon = ScreenContent.backIcon;
        carIconStyle = new ComposableContent(1627354791, backIcon, false);
        ScreenContent editIcon = ScreenContent.editIcon;
        serviceIconStyle = new ComposableContent(-1413486701, editIcon, false);
        ScreenContent addVehicleLabel = ScreenContent.addVehicleLabel;
        fuelIconStyle = new ComposableContent(1949584412, addVehicleLabel, false);
        ScreenContent blankContent = ScreenContent.blankContent;
        costIconStyle = new ComposableContent(1125773597, blankContent, false);
        // The remaining seven wrap ButtonLabelLambda singletons, from RetryCustomer through Scan.
        // Each key literal in this block differs from the others.
        ButtonLabelLambda retryCustomer = ButtonLabelLambda.RetryCustomer;
        calendarIconStyle = new ComposableContent(-1463851122, retryCustomer, false);
        ButtonLabelLambda call = ButtonLabelLambda.Call;
        alertIconStyle = new ComposableContent(313312235, call, false);
        ButtonLabelLambda message = ButtonLabelLambda.Message;
        editIconStyle = new ComposableContent(2075566676, message, false);
        ButtonLabelLambda plateSave = ButtonLabelLambda.PlateSave;
        deleteIconStyle = new ComposableContent(-1099401881, plateSave, false);
        ButtonLabelLambda cancel = ButtonLabelLambda.Cancel;
        addIconStyle = new ComposableContent(2048629364, cancel, false);
        ButtonLabelLambda addPlate = ButtonLabelLambda.AddPlate;
        searchIconStyle = new ComposableContent(-316947622, addPlate, false);
        ButtonLabelLambda scan = ButtonLabelLambda.Scan;
        menuIconStyle = new ComposableContent(-1404008679, scan, false);
    }
}
