/*
 * Builds five shared ComposableContent constants once, at class initialization, and callers read
 * the fields directly. Three wrap IconAndLabelRenderer singletons and two wrap ButtonLabelLambda
 * singletons, each with a fixed key and a false flag.
 */
package app.vehicle;

import composable.ComposableContent;

public abstract class ToolbarStyles {
    public static final ComposableContent backStyle;
    public static final ComposableContent saveStyle;
    public static final ComposableContent deleteStyle;
    public static final ComposableContent editStyle;
    public static final ComposableContent moreStyle;

    static {
        // plateLabel is renderer index 2, which draws the veh_plate string.
        IconAndLabelRenderer plateLabel = IconAndLabelRenderer.plateLabel;
        backStyle = new ComposableContent(-1446160306, plateLabel, false);
        ButtonLabelLambda skipForNow = ButtonLabelLambda.SkipForNow;
        saveStyle = new ComposableContent(-1701291061, skipForNow, false);
        ButtonLabelLambda saveStep = ButtonLabelLambda.SaveStep;
        deleteStyle = new ComposableContent(-1660799731, saveStep, false);
        // otherHintLabel (index 1) draws the veh_extra_other_hint string. iconRow below (index 3)
        // draws the seven-stop gradient box rather than text.
        IconAndLabelRenderer otherHintLabel = IconAndLabelRenderer.otherHintLabel;
        editStyle = new ComposableContent(-1217933006, otherHintLabel, false);
        IconAndLabelRenderer iconRow = IconAndLabelRenderer.iconRow;
        moreStyle = new ComposableContent(1463333144, iconRow, false);
    }
}
