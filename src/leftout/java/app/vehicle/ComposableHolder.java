/*
 * Holds nine static c_2 values that are created once when the class initializes. Each one pairs a
 * fixed integer with a content constant from IconAndLabelRenderer, ScanButtonContent or
 * ButtonLabelLambda, plus a false flag. Other code reads them by field; for example,
 * ScaffoldContent passes Lambda1 as the first argument to p1.w_2.b.
 */
package app.vehicle;

import b2.c_2;

public abstract class ComposableHolder {
    public static final c_2 Lambda1;
    public static final c_2 Lambda2;
    public static final c_2 Lambda3;
    public static final c_2 Lambda4;
    public static final c_2 Lambda5;
    public static final c_2 Lambda6;
    public static final c_2 Lambda7;
    public static final c_2 Lambda8;
    public static final c_2 Lambda9;

    static {
        IconAndLabelRenderer iconAndLabelRenderer = IconAndLabelRenderer.historyTitle;
        // Lambda1 wraps the historyTitle renderer and is the one ScaffoldContent uses as the first
        // content slot of its layout call.
        Lambda1 = new c_2(-1550045612, iconAndLabelRenderer, false);
        IconAndLabelRenderer iconAndLabelRenderer2 = IconAndLabelRenderer.backIcon;
        Lambda2 = new c_2(1432880853, iconAndLabelRenderer2, false);
        ScanButtonContent scanButtonContent = ScanButtonContent.SCAN_BUTTON;
        // Lambda3 and Lambda7 both come from ScanButtonContent, but they wrap different constants:
        // SCAN_BUTTON and ADD_PLATE_BUTTON.
        Lambda3 = new c_2(-2053843431, scanButtonContent, false);
        ButtonLabelLambda buttonLabelLambda = ButtonLabelLambda.EditVehicle;
        // Lambda4, Lambda8 and Lambda9 wrap, in that order, the EditVehicle, RetryFallback and
        // RetryFinal constants of ButtonLabelLambda.
        Lambda4 = new c_2(-1981212329, buttonLabelLambda, false);
        IconAndLabelRenderer iconAndLabelRenderer3 = IconAndLabelRenderer.moreMenuIcon;
        Lambda5 = new c_2(-2012344573, iconAndLabelRenderer3, false);
        IconAndLabelRenderer iconAndLabelRenderer4 = IconAndLabelRenderer.closeIcon;
        Lambda6 = new c_2(691248651, iconAndLabelRenderer4, false);
        ScanButtonContent scanButtonContent2 = ScanButtonContent.ADD_PLATE_BUTTON;
        Lambda7 = new c_2(-828514658, scanButtonContent2, false);
        ButtonLabelLambda buttonLabelLambda2 = ButtonLabelLambda.RetryFallback;
        Lambda8 = new c_2(-1394593739, buttonLabelLambda2, false);
        ButtonLabelLambda buttonLabelLambda3 = ButtonLabelLambda.RetryFinal;
        Lambda9 = new c_2(-1548234020, buttonLabelLambda3, false);
    }
}
