/*
 * Builds thirteen public ComposableContent constants once, when the class is initialized. Each
 * wraps a singleton from ScreenContent or ButtonLabelLambda with a fixed integer key and a false
 * flag. Callers read the fields directly. A field's name says nothing reliable about its content,
 * which is set only by its assignment: primaryButtonStyle, for example, wraps
 * ScreenContent.addVehicleField.
 */
package app.vehicle;

import composable.ComposableContent;

/**
 * Abstract with only static members, so it only holds constants; no code here makes an instance.
 */
public abstract class ThemeStyles {
    public static final ComposableContent primaryButtonStyle;
    public static final ComposableContent secondaryButtonStyle;
    public static final ComposableContent tertiaryButtonStyle;
    public static final ComposableContent dangerButtonStyle;
    public static final ComposableContent successButtonStyle;
    public static final ComposableContent warningButtonStyle;
    public static final ComposableContent infoButtonStyle;
    public static final ComposableContent linkButtonStyle;
    public static final ComposableContent outlinedButtonStyle;
    public static final ComposableContent textButtonStyle;
    public static final ComposableContent iconButtonStyle;
    public static final ComposableContent disabledButtonStyle;
    public static final ComposableContent floatingButtonStyle;

    static {
        ScreenContent emptyContent = ScreenContent.emptyContent;
        new ComposableContent(546394128, emptyContent, false);
        // Six constants wrap ScreenContent singletons: addVehicleField, backButton, vehicleVin,
        // vehicleMake, vehicleModel and vehicleNickname.
        ScreenContent addVehicleField = ScreenContent.addVehicleField;
        primaryButtonStyle = new ComposableContent(1874660352, addVehicleField, false);
        ScreenContent backButton = ScreenContent.backButton;
        secondaryButtonStyle = new ComposableContent(-1314325439, backButton, false);
        // Seven constants wrap ButtonLabelLambda singletons: ReadFromCar, TypeVin, Next, Info,
        // NotListed, Save and AddPlateDetails. ScreenContent and ButtonLabelLambda assignments are
        // interleaved rather than grouped.
        ButtonLabelLambda readFromCar = ButtonLabelLambda.ReadFromCar;
        tertiaryButtonStyle = new ComposableContent(-899504023, readFromCar, false);
        ButtonLabelLambda typeVin = ButtonLabelLambda.TypeVin;
        dangerButtonStyle = new ComposableContent(-521352544, typeVin, false);
        ScreenContent vehicleVin = ScreenContent.vehicleVin;
        successButtonStyle = new ComposableContent(-29123125, vehicleVin, false);
        ButtonLabelLambda next = ButtonLabelLambda.Next;
        warningButtonStyle = new ComposableContent(137621078, next, false);
        ButtonLabelLambda info = ButtonLabelLambda.Info;
        infoButtonStyle = new ComposableContent(1982251141, info, false);
        ButtonLabelLambda notListed = ButtonLabelLambda.NotListed;
        linkButtonStyle = new ComposableContent(44939784, notListed, false);
        ScreenContent vehicleMake = ScreenContent.vehicleMake;
        outlinedButtonStyle = new ComposableContent(-1878845866, vehicleMake, false);
        ScreenContent vehicleModel = ScreenContent.vehicleModel;
        textButtonStyle = new ComposableContent(-1530597185, vehicleModel, false);
        ScreenContent vehicleNickname = ScreenContent.vehicleNickname;
        iconButtonStyle = new ComposableContent(-2100380149, vehicleNickname, false);
        ButtonLabelLambda save = ButtonLabelLambda.Save;
        // Every assignment uses false as the third argument. Each key literal among the thirteen
        // assigned fields differs from the others.
        disabledButtonStyle = new ComposableContent(1750376309, save, false);
        ButtonLabelLambda addPlateDetails = ButtonLabelLambda.AddPlateDetails;
        floatingButtonStyle = new ComposableContent(-1507762765, addPlateDetails, false);
    }
}
