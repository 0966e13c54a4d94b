/*
 * Supplies the content drawn in the reset screens' label and icon slots, using one Function2 class
 * whose index chooses what invoke emits. Six indexes render a localized string through
 * TextLabel.text; two draw a vector icon through AppIcon.icon. Each icon is built from path
 * commands the first time its branch runs and is stored in a static field of BackspaceIcons or
 * FingerprintIcons, so later runs from any instance reuse that Painter. ResetComposableSingletons
 * wraps these constants in ComposableLambda objects.
 */
package app.passwordreset;

import app.geometry.path.PathBuilder;

import resources.BackspaceIcons;
import resources.FingerprintIcons;
import app.scan2.StringResources;

import material.AppIcon;
import material.TextLabel;

import graphics.ChartColor;
import graphics.SolidBrush;

import vector.ImageVectorBuilder;
import vector.Painter;
import vector.VectorDefaults;

import runtime.Composer;

import functions.Function2;

import core.Unit;

import net.mivalin.elmbridge.R;

public final class ResetContentSwitch implements Function2 {
    /**
     * These eight constants carry indexes 0 to 7. Indexes 3 and 7 both render the email string.
     */
    public static final ResetContentSwitch passwordLabel = new ResetContentSwitch(0);
    public static final ResetContentSwitch confirmPasswordLabel = new ResetContentSwitch(1);
    public static final ResetContentSwitch newPasswordLabel = new ResetContentSwitch(2);
    public static final ResetContentSwitch emailLabel = new ResetContentSwitch(3);
    public static final ResetContentSwitch backspaceIcon = new ResetContentSwitch(4);
    public static final ResetContentSwitch fingerprintIcon = new ResetContentSwitch(5);
    public static final ResetContentSwitch resetCodeLabel = new ResetContentSwitch(6);
    public static final ResetContentSwitch emailHint = new ResetContentSwitch(7);
    /**
     * The index is fixed at construction and read on each invoke. Any value outside 0 to 6 goes to
     * the default branch, which renders the email text.
     */
    public final int index;

    public ResetContentSwitch(int i) {
        this.index = i;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The same Unit instance is returned from every branch, whether that branch emitted
        // content or skipped.
        Unit unit = Unit.INSTANCE;
        int i = this.index;
        switch (i) {
            case 0:
                Composer composer = (Composer) obj;
                // Every branch starts with the same check: it skips only when the low two bits of
                // the flags equal 2 and the composer allows skipping. For example, flags 2 with
                // skipping allowed emit nothing new.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The string is resolved through the composer on each run, so a change of
                    // resources shows up on the next composition.
                    String password = StringResources.stringResource(R.string.password, composer);
                    // Only the string and the composer carry real values. The other arguments are
                    // nulls and zeros that TextLabel fills with its own defaults, as selected by
                    // the trailing mask.
                    TextLabel.text(password, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                }
                return unit;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    // Same pattern as index 0, but with the confirm-password string.
                    String confirmPassword = StringResources.stringResource(R.string.confirm_password, composer2);
                    TextLabel.text(confirmPassword, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                }
                return unit;
            case 2:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    // Same pattern as index 0, but with the new-password string.
                    String newPassword = StringResources.stringResource(R.string.new_password, composer3);
                    TextLabel.text(newPassword, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 131070);
                }
                return unit;
            case 3:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                } else {
                    // This branch and the default branch render the same R.string.email text.
                    String email = StringResources.stringResource(R.string.email, composer4);
                    TextLabel.text(email, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                }
                return unit;
            case 4:
                Composer composer5 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer5.getSkipping()) {
                    composer5.skipToGroupEnd();
                } else {
                    // The shared field is null until this branch first runs. The path code below
                    // runs only while it is still null; after that, the stored Painter is used
                    // directly.
                    Painter backspace = BackspaceIcons.backspace;
                    if (backspace == null) {
                        float iconSize = 24;
                        // Each of the four size arguments is 24, and every path coordinate below
                        // lies between 0 and 24, so the outline fills that square.
                        ImageVectorBuilder vectorBuilder = new ImageVectorBuilder("Filled.Backspace", iconSize, iconSize, iconSize, iconSize, 0L, 0, false, 96);
                        int defaultFillType = VectorDefaults.defaultFillType;
                        // The fill is a solid brush of ChartColor.defaultColor, so the icon's
                        // final color depends on what AppIcon applies.
                        SolidBrush solidBrush = new SolidBrush(ChartColor.defaultColor);
                        // The first subpath traces the outline. It starts at (22,3) and goes left
                        // to (7,3). It then curves by (-1.59,0.88) to (5.41,3.88) and runs to the
                        // point at (0,12). From there it moves by (5.41,8.11) to (5.41,20.11),
                        // curves by (1.59,0.89) to (7,21), and goes right 15 to (22,21). Finally
                        // it curves by (2,-2) to (24,19), runs up to (24,5), and curves by (-2,-2)
                        // back to (22,3).
                        PathBuilder builder = new PathBuilder(3);
                        builder.moveTo(22.0f, 3.0f);
                        builder.lineTo(7.0f, 3.0f);
                        builder.curveToRelative(-0.69f, 0.0f, -1.23f, 0.35f, -1.59f, 0.88f);
                        builder.lineTo(0.0f, 12.0f);
                        builder.lineToRelative(5.41f, 8.11f);
                        builder.curveToRelative(0.36f, 0.53f, 0.9f, 0.89f, 1.59f, 0.89f);
                        builder.horizontalLineToRelative(15.0f);
                        builder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                        builder.lineTo(24.0f, 5.0f);
                        builder.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                        builder.close();
                        // The second subpath is an X of twelve straight segments around the centre
                        // (14,12). Each arm ends in a 1.41-wide cut, for example from (19,15.59)
                        // to (17.59,17). The inner corners sit 1.41 from the centre, for example
                        // at (14,13.41) and (12.59,12).
                        builder.moveTo(19.0f, 15.59f);
                        builder.lineTo(17.59f, 17.0f);
                        builder.lineTo(14.0f, 13.41f);
                        builder.lineTo(10.41f, 17.0f);
                        builder.lineTo(9.0f, 15.59f);
                        builder.lineTo(12.59f, 12.0f);
                        builder.lineTo(9.0f, 8.41f);
                        builder.lineTo(10.41f, 7.0f);
                        builder.lineTo(14.0f, 10.59f);
                        builder.lineTo(17.59f, 7.0f);
                        builder.lineTo(19.0f, 8.41f);
                        builder.lineTo(15.41f, 12.0f);
                        builder.lineTo(19.0f, 15.59f);
                        builder.close();
                        // The collected nodes are added with the solid brush. The built Painter is
                        // then stored in BackspaceIcons.backspace, so the next run, from this or
                        // another instance, skips the build.
                        ImageVectorBuilder.addPath(vectorBuilder, builder.nodes, solidBrush);
                        backspace = vectorBuilder.build();
                        BackspaceIcons.backspace = backspace;
                    }
                    Painter painter = backspace;
                    // The second argument is null here, whereas ResetBackButton passes a localized
                    // string in the same position.
                    AppIcon.icon(painter, null, null, 0L, composer5, 48, 12);
                }
                return unit;
            case 5:
                Composer composer6 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer6.getSkipping()) {
                    composer6.skipToGroupEnd();
                } else {
                    // This works like the backspace branch: FingerprintIcons.fingerprint is filled
                    // on the first run and then reused.
                    Painter fingerprint = FingerprintIcons.fingerprint;
                    if (fingerprint == null) {
                        float iconSize2 = 24;
                        // The same 24 by 24 sizing applies, and every fingerprint coordinate stays
                        // inside that square.
                        ImageVectorBuilder vectorBuilder2 = new ImageVectorBuilder("Filled.Fingerprint", iconSize2, iconSize2, iconSize2, iconSize2, 0L, 0, false, 96);
                        int defaultFillType2 = VectorDefaults.defaultFillType;
                        SolidBrush solidBrush2 = new SolidBrush(ChartColor.defaultColor);
                        // Five closed subpaths form the ridges. Relative commands add their
                        // offsets to the current point. reflectiveCurveToRelative mirrors the
                        // previous control point, so each symmetric rounded end needs only one set
                        // of control data.
                        PathBuilder builder2 = new PathBuilder(3);
                        // This is the top ridge. From (17.81,4.47), the first relative curve ends
                        // at offset (-0.23,-0.06), which is (17.58,4.41). An absolute curve then
                        // reaches (12.01,3) along the outer edge. The path comes back along the
                        // inner edge, near y = 2, before closing.
                        builder2.moveTo(17.81f, 4.47f);
                        builder2.curveToRelative(-0.08f, 0.0f, -0.16f, -0.02f, -0.23f, -0.06f);
                        builder2.curveTo(15.66f, 3.42f, 14.0f, 3.0f, 12.01f, 3.0f);
                        builder2.curveToRelative(-1.98f, 0.0f, -3.86f, 0.47f, -5.57f, 1.41f);
                        builder2.curveToRelative(-0.24f, 0.13f, -0.54f, 0.04f, -0.68f, -0.2f);
                        builder2.curveToRelative(-0.13f, -0.24f, -0.04f, -0.55f, 0.2f, -0.68f);
                        builder2.curveTo(7.82f, 2.52f, 9.86f, 2.0f, 12.01f, 2.0f);
                        builder2.curveToRelative(2.13f, 0.0f, 3.99f, 0.47f, 6.03f, 1.52f);
                        builder2.curveToRelative(0.25f, 0.13f, 0.34f, 0.43f, 0.21f, 0.67f);
                        builder2.curveToRelative(-0.09f, 0.18f, -0.26f, 0.28f, -0.44f, 0.28f);
                        builder2.close();
                        // This ridge rises from (3.5,9.72) to (3.09,8.93), then moves by
                        // (3.75,-3.27) to (6.84,5.66). An absolute curve takes it to (17.15,5.65),
                        // and it continues by (3.75,3.25) to (20.9,8.9). It then doubles back
                        // along the inner edge.
                        builder2.moveTo(3.5f, 9.72f);
                        builder2.curveToRelative(-0.1f, 0.0f, -0.2f, -0.03f, -0.29f, -0.09f);
                        builder2.curveToRelative(-0.23f, -0.16f, -0.28f, -0.47f, -0.12f, -0.7f);
                        builder2.curveToRelative(0.99f, -1.4f, 2.25f, -2.5f, 3.75f, -3.27f);
                        builder2.curveTo(9.98f, 4.04f, 14.0f, 4.03f, 17.15f, 5.65f);
                        builder2.curveToRelative(1.5f, 0.77f, 2.76f, 1.86f, 3.75f, 3.25f);
                        builder2.curveToRelative(0.16f, 0.22f, 0.11f, 0.54f, -0.12f, 0.7f);
                        builder2.curveToRelative(-0.23f, 0.16f, -0.54f, 0.11f, -0.7f, -0.12f);
                        builder2.curveToRelative(-0.9f, -1.26f, -2.04f, -2.25f, -3.39f, -2.94f);
                        builder2.curveToRelative(-2.87f, -1.47f, -6.54f, -1.47f, -9.4f, 0.01f);
                        builder2.curveToRelative(-1.36f, 0.7f, -2.5f, 1.7f, -3.4f, 2.96f);
                        builder2.curveToRelative(-0.08f, 0.14f, -0.23f, 0.21f, -0.39f, 0.21f);
                        builder2.close();
                        // This ridge starts at (9.75,21.79). It passes (9.4,21.64), (7.39,19) and
                        // (6.34,14.66), then curves by (5.66,-5.39) to the crown at (12,9.27). The
                        // reflective step by (5.66,5.39) mirrors that curve and ends at
                        // (17.66,14.66).
                        builder2.moveTo(9.75f, 21.79f);
                        builder2.curveToRelative(-0.13f, 0.0f, -0.26f, -0.05f, -0.35f, -0.15f);
                        builder2.curveToRelative(-0.87f, -0.87f, -1.34f, -1.43f, -2.01f, -2.64f);
                        builder2.curveToRelative(-0.69f, -1.23f, -1.05f, -2.73f, -1.05f, -4.34f);
                        builder2.curveToRelative(0.0f, -2.97f, 2.54f, -5.39f, 5.66f, -5.39f);
                        builder2.reflectiveCurveToRelative(5.66f, 2.42f, 5.66f, 5.39f);
                        builder2.curveToRelative(0.0f, 0.28f, -0.22f, 0.5f, -0.5f, 0.5f);
                        builder2.reflectiveCurveToRelative(-0.5f, -0.22f, -0.5f, -0.5f);
                        builder2.curveToRelative(0.0f, -2.42f, -2.09f, -4.39f, -4.66f, -4.39f);
                        builder2.curveToRelative(-2.57f, 0.0f, -4.66f, 1.97f, -4.66f, 4.39f);
                        builder2.curveToRelative(0.0f, 1.44f, 0.32f, 2.77f, 0.93f, 3.85f);
                        builder2.curveToRelative(0.64f, 1.15f, 1.08f, 1.64f, 1.85f, 2.42f);
                        builder2.curveToRelative(0.19f, 0.2f, 0.19f, 0.51f, 0.0f, 0.71f);
                        builder2.curveToRelative(-0.11f, 0.1f, -0.24f, 0.15f, -0.37f, 0.15f);
                        builder2.close();
                        // This inner curl starts at (16.92,19.94) and moves by (-3.1,-0.89) to
                        // (13.82,19.05), then by (-2.38,-4.39) to (11.44,14.66). The pair of
                        // half-unit curves that follows, first (0.5,-0.5) and then a reflective
                        // (0.5,0.5), rounds a 1-unit-wide end to (12.44,14.66).
                        builder2.moveTo(16.92f, 19.94f);
                        builder2.curveToRelative(-1.19f, 0.0f, -2.24f, -0.3f, -3.1f, -0.89f);
                        builder2.curveToRelative(-1.49f, -1.01f, -2.38f, -2.65f, -2.38f, -4.39f);
                        builder2.curveToRelative(0.0f, -0.28f, 0.22f, -0.5f, 0.5f, -0.5f);
                        builder2.reflectiveCurveToRelative(0.5f, 0.22f, 0.5f, 0.5f);
                        builder2.curveToRelative(0.0f, 1.41f, 0.72f, 2.74f, 1.94f, 3.56f);
                        builder2.curveToRelative(0.71f, 0.48f, 1.54f, 0.71f, 2.54f, 0.71f);
                        builder2.curveToRelative(0.24f, 0.0f, 0.64f, -0.03f, 1.04f, -0.1f);
                        builder2.curveToRelative(0.27f, -0.05f, 0.53f, 0.13f, 0.58f, 0.41f);
                        builder2.curveToRelative(0.05f, 0.27f, -0.13f, 0.53f, -0.41f, 0.58f);
                        builder2.curveToRelative(-0.57f, 0.11f, -1.07f, 0.12f, -1.21f, 0.12f);
                        builder2.close();
                        // The largest ridge starts at (14.91,22). It wraps around through two
                        // mirrored arcs of 3.08 and 2.08 before closing. The last two relative
                        // curves round its end back toward the start.
                        builder2.moveTo(14.91f, 22.0f);
                        builder2.curveToRelative(-0.04f, 0.0f, -0.09f, -0.01f, -0.13f, -0.02f);
                        builder2.curveToRelative(-1.59f, -0.44f, -2.63f, -1.03f, -3.72f, -2.1f);
                        builder2.curveToRelative(-1.4f, -1.39f, -2.17f, -3.24f, -2.17f, -5.22f);
                        builder2.curveToRelative(0.0f, -1.62f, 1.38f, -2.94f, 3.08f, -2.94f);
                        builder2.curveToRelative(1.7f, 0.0f, 3.08f, 1.32f, 3.08f, 2.94f);
                        builder2.curveToRelative(0.0f, 1.07f, 0.93f, 1.94f, 2.08f, 1.94f);
                        builder2.reflectiveCurveToRelative(2.08f, -0.87f, 2.08f, -1.94f);
                        builder2.curveToRelative(0.0f, -3.77f, -3.25f, -6.83f, -7.25f, -6.83f);
                        builder2.curveToRelative(-2.84f, 0.0f, -5.44f, 1.58f, -6.61f, 4.03f);
                        builder2.curveToRelative(-0.39f, 0.81f, -0.59f, 1.76f, -0.59f, 2.8f);
                        builder2.curveToRelative(0.0f, 0.78f, 0.07f, 2.01f, 0.67f, 3.61f);
                        builder2.curveToRelative(0.1f, 0.26f, -0.03f, 0.55f, -0.29f, 0.64f);
                        builder2.curveToRelative(-0.26f, 0.1f, -0.55f, -0.04f, -0.64f, -0.29f);
                        builder2.curveToRelative(-0.49f, -1.31f, -0.73f, -2.61f, -0.73f, -3.96f);
                        builder2.curveToRelative(0.0f, -1.2f, 0.23f, -2.29f, 0.68f, -3.24f);
                        builder2.curveToRelative(1.33f, -2.79f, 4.28f, -4.6f, 7.51f, -4.6f);
                        builder2.curveToRelative(4.55f, 0.0f, 8.25f, 3.51f, 8.25f, 7.83f);
                        builder2.curveToRelative(0.0f, 1.62f, -1.38f, 2.94f, -3.08f, 2.94f);
                        builder2.reflectiveCurveToRelative(-3.08f, -1.32f, -3.08f, -2.94f);
                        builder2.curveToRelative(0.0f, -1.07f, -0.93f, -1.94f, -2.08f, -1.94f);
                        builder2.reflectiveCurveToRelative(-2.08f, 0.87f, -2.08f, 1.94f);
                        builder2.curveToRelative(0.0f, 1.71f, 0.66f, 3.31f, 1.87f, 4.51f);
                        builder2.curveToRelative(0.95f, 0.94f, 1.86f, 1.46f, 3.27f, 1.85f);
                        builder2.curveToRelative(0.27f, 0.07f, 0.42f, 0.35f, 0.35f, 0.61f);
                        builder2.curveToRelative(-0.05f, 0.23f, -0.26f, 0.38f, -0.47f, 0.38f);
                        builder2.close();
                        // As with backspace, the path is added with the default-color brush, and
                        // the built Painter is cached in FingerprintIcons.fingerprint.
                        ImageVectorBuilder.addPath(vectorBuilder2, builder2.nodes, solidBrush2);
                        fingerprint = vectorBuilder2.build();
                        FingerprintIcons.fingerprint = fingerprint;
                    }
                    Painter painter2 = fingerprint;
                    // The flag values 48 and 12 match the backspace call, so both icons are drawn
                    // the same way apart from their shape.
                    AppIcon.icon(painter2, null, null, 0L, composer6, 48, 12);
                }
                return unit;
            case 6:
                Composer composer7 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer7.getSkipping()) {
                    composer7.skipToGroupEnd();
                } else {
                    // This branch renders the reset-code string with the same TextLabel defaults
                    // as the other text branches.
                    String resetCode = StringResources.stringResource(R.string.reset_code, composer7);
                    TextLabel.text(resetCode, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer7, 0, 0, 131070);
                }
                return unit;
            default:
                // The default branch handles index 7, the emailHint constant, and any other index
                // not matched above. It renders the email string.
                Composer composer8 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer8.getSkipping()) {
                    composer8.skipToGroupEnd();
                } else {
                    String email2 = StringResources.stringResource(R.string.email, composer8);
                    TextLabel.text(email2, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer8, 0, 0, 131070);
                }
                return unit;
        }
    }
}
