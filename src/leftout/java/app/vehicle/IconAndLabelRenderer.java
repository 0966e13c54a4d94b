/*
 * Implements eight small composable bodies behind one Function2 class. Each public singleton
 * carries an index from 0 to 7, and invoke switches on that index to draw a localized text label,
 * a gradient-filled box or an icon button. Every branch first applies the same skip check on the
 * changed flags, so a skipped call draws nothing. The singletons are shared objects that the style
 * holder classes wrap in ComposableContent constants. The more-vertical icon vector is kept in the
 * static ScanIcons.moreVertIcon field: it is built while that field is null and reused afterwards.
 */
package app.vehicle;

import java.util.List;

import net.mivalin.elmbridge.R;

import app.scan2.BackIcon;
import app.scan2.ScanIcons;
import app.scan2.ShapeModifiers;
import app.scan2.StringResources;
import app.ui.factory.BoxFactory;
import app.ui3.IconComponents;
import app.ui3.TextComponents;
import app.geometry.path.PathBuilder;
import shape.ShapeDefaults;
import graphics.ChartColor;
import graphics.GradientBrush;
import graphics.SolidColorBrush;
import vector.ImageVector;
import vector.ImageVectorBuilder;
import vector.VectorDefaults;
import modifier.Modifier;
import modifier.ModifierCompanion;
import collections.ArrayUtils;
import runtime.Composer;
import functions.Function2;
import base.Unit;

public final class IconAndLabelRenderer implements Function2 {
    /**
     * Indexes 0 to 7 match the cases of invoke in order. An instance built with any other index
     * falls to the default branch and draws the edit_vehicle text, like index 7.
     */
    public static final IconAndLabelRenderer notesLabel = new IconAndLabelRenderer(0);
    public static final IconAndLabelRenderer otherHintLabel = new IconAndLabelRenderer(1);
    public static final IconAndLabelRenderer plateLabel = new IconAndLabelRenderer(2);
    public static final IconAndLabelRenderer iconRow = new IconAndLabelRenderer(3);
    public static final IconAndLabelRenderer historyTitle = new IconAndLabelRenderer(4);
    public static final IconAndLabelRenderer moreMenuIcon = new IconAndLabelRenderer(5);
    public static final IconAndLabelRenderer backIcon = new IconAndLabelRenderer(6);
    public static final IconAndLabelRenderer editLabel = new IconAndLabelRenderer(7);
    /**
     * Chosen once in the constructor. It is the only state, so two instances with the same index
     * draw the same thing.
     */
    public final int index;

    public IconAndLabelRenderer(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        // changed arrives boxed and must be a Number, or this cast throws.
        int flags = ((Number) changed).intValue();
        Unit unit = Unit.INSTANCE;
        // Cases 0, 1, 2 and 4 and the default show a single string resource. Case 3 draws a
        // gradient box, and cases 5 and 6 draw icon buttons.
        switch (this.index) {
            case 0:
                // Drawing is skipped only when the low two bits of flags equal 2 and the composer
                // also reports skipping. For example, flags 2 or 6 give 2 and allow a skip, while
                // 0, 1 or 3 always draw.
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    // Only the resolved string and the composer are meaningful here; every other
                    // argument is zero, false or null. The string is looked up through the
                    // composer on every draw that is not skipped.
                    TextComponents.Text(StringResources.stringResource(R.string.cust_notes, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                }
                break;
            case 1:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    TextComponents.Text(StringResources.stringResource(R.string.veh_extra_other_hint, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                }
                break;
            case 2:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    TextComponents.Text(StringResources.stringResource(R.string.veh_plate, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                }
                break;
            case 3:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    // The modifier gets 28 from one layout helper and is clipped to
                    // ShapeDefaults.Default. It is then passed, together with the gradient brush,
                    // to a_2.a before Box receives it.
                    Modifier modifier = ShapeModifiers.clipped(androidx.compose.foundation.layout.c_2.i(ModifierCompanion.Default, 28), ShapeDefaults.Default);
                    // There are seven stops, with Series1 both first and last, so the gradient
                    // ends on the colour it starts with.
                    ChartColor[] colors = new ChartColor[7];
                    colors[0] = new ChartColor(ChartColor.Series1);
                    colors[1] = new ChartColor(ChartColor.Series2);
                    colors[2] = new ChartColor(ChartColor.Series3);
                    colors[3] = new ChartColor(ChartColor.Series4);
                    colors[4] = new ChartColor(ChartColor.Series5);
                    colors[5] = new ChartColor(ChartColor.Series6);
                    colors[6] = new ChartColor(ChartColor.Series1);
                    List list = ArrayUtils.asList(colors);
                    BoxFactory.Box(androidx.compose.foundation.a_2.a(modifier, new GradientBrush(list)), composer2, 0);
                }
                break;
            case 4:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    TextComponents.Text(StringResources.stringResource(R.string.veh_history_title, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                }
                break;
            case 5:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    // The "more" icon is built once and cached.
                    ImageVector moreVertIcon = ScanIcons.moreVertIcon;
                    if (moreVertIcon == null) {
                        // The builder gets 24 for all four size arguments. The three subpaths
                        // below are circles of radius 2 centred at (12,6), (12,12) and (12,18).
                        // For example, the first starts at (12,8), the relative curve moves to
                        // (14,6), and the three reflective curves pass (12,4) and (10,6) and
                        // return to (12,8).
                        ImageVectorBuilder builder = new ImageVectorBuilder("Filled.MoreVert", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int fillType = VectorDefaults.DefaultFillType;
                        SolidColorBrush fill = new SolidColorBrush(ChartColor.Black);
                        PathBuilder path = new PathBuilder(3);
                        path.moveTo(12.0F, 8.0F);
                        path.curveToRelative(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.reflectiveCurveToRelative(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.reflectiveCurveToRelative(-2.0F, 0.9F, -2.0F, 2.0F);
                        path.reflectiveCurveToRelative(0.9F, 2.0F, 2.0F, 2.0F);
                        path.close();
                        // Same circle shape as above, shifted down: it starts at (12,10) and
                        // passes (10,12), (12,14) and (14,12).
                        path.moveTo(12.0F, 10.0F);
                        path.curveToRelative(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.reflectiveCurveToRelative(0.9F, 2.0F, 2.0F, 2.0F);
                        path.reflectiveCurveToRelative(2.0F, -0.9F, 2.0F, -2.0F);
                        path.reflectiveCurveToRelative(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.close();
                        // The lowest dot starts at (12,16) and passes (10,18), (12,20) and (14,18)
                        // before closing.
                        path.moveTo(12.0F, 16.0F);
                        path.curveToRelative(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.reflectiveCurveToRelative(0.9F, 2.0F, 2.0F, 2.0F);
                        path.reflectiveCurveToRelative(2.0F, -0.9F, 2.0F, -2.0F);
                        path.reflectiveCurveToRelative(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.close();
                        // All three circles are added as one path with a solid black fill.
                        ImageVectorBuilder.addPath(builder, path.nodes, fill);
                        moreVertIcon = builder.build();
                        // Storing the vector in the shared static makes later draws of index 5,
                        // and any other reader of ScanIcons.moreVertIcon, reuse this vector
                        // instead of rebuilding it.
                        ScanIcons.moreVertIcon = moreVertIcon;
                    }
                    IconComponents.IconButton(moreVertIcon, StringResources.stringResource(R.string.edit_vehicle_more, composer2), null, 0L, composer2, 0, 12);
                }
                break;
            case 6:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    // Unlike index 5, this branch builds nothing itself: the vector comes from
                    // BackIcon.get(), and the content description is the back string.
                    IconComponents.IconButton(BackIcon.get(), StringResources.stringResource(R.string.back, composer2), null, 0L, composer2, 0, 12);
                }
                break;
            // Reached for index 7 and for any index outside 0 to 7.
            default:
                if ((3 & flags) == 2 && composer2.skipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    TextComponents.Text(StringResources.stringResource(R.string.edit_vehicle, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                }
                break;
        }
        return unit;
    }
}
