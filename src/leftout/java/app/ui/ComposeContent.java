/*
 * Renders one of four small composable pieces, chosen by action, from the object in content: a VIN
 * camera slot, an advanced vehicle's plate text, a nested composable, or a colour swatch. Every
 * branch first checks whether the composer may skip this call and returns early if so. How content
 * is cast depends on the action, so the constructor arguments must match: 0 needs a VinCameraSlot,
 * 1 an AdvancedVehicle, 2 a ComposableContent, and any other value a PlateColourSwatch.
 */
package app.ui;

import androidx.compose.foundation.BorderModifierNodeElement;
import app.advanced.AdvancedVehicle;
import app.auth.screens.ComponentsKt;
import app.compose.Composer;
import app.compose.ComposerCompanion;
import app.functions.Function1;
import app.functions.Function2;
import app.lifecycle.VinCameraSlot;
import app.scan.SemanticsSetter;
import app.scan2.Clips;
import app.ui.core.ShapeDefaults;
import app.ui.core.SolidColor;
import app.ui.factory.ComposableContent;
import app.ui.factory.ContentHost;
import app.ui.geometry.CornerShape;
import app.ui.geometry.Geometry;
import app.ui.layout.LayoutDirection;
import app.ui.local.Locals;
import app.ui.modifier.Modifier;
import app.ui.modifier.ModifierCompanion;
import app.ui.semantics.SemanticsModifiers;
import app.ui.text.TextStyle;
import app.ui.theme.BidiKt;
import app.ui3.ColorLocal;
import app.ui3.ColorValue;
import app.ui3.TextLocals;
import app.vehicle.PlateColourSwatch;
import kotlin.Unit;

public final class ComposeContent implements Function2 {
    /**
     * Selects the branch in invoke; every value other than 0, 1 and 2 falls to the swatch branch.
     */
    public final int action;
    public final Object content;

    public ComposeContent(int action, Object content) {
        this.action = action;
        this.content = content;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.action) {
            case 0: {
                Composer composer = (Composer) composerArg;
                // Skip test: for changed flags of 6, 6 & 3 is 2, so if the composer is also
                // skipping, it jumps to the group end without drawing; flags of 5 give 1 and
                // always draw.
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.skipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // A content of the wrong type fails this cast with ClassCastException, while a
                // null content passes the cast and fails the instanceof check, so nothing is
                // drawn.
                VinCameraSlot vinCameraSlot = (VinCameraSlot) this.content;
                if (vinCameraSlot instanceof VinCameraSlot) {
                    vinCameraSlot.Content(8, composer);
                }
                break;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.skipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                LayoutDirection layoutDirection = (LayoutDirection) composer.consume(Locals.LAYOUT_DIRECTION);
                String plate = ((AdvancedVehicle) this.content).plate;
                Modifier tagged = androidx.compose.ui.platform.a_2.a(ModifierCompanion.INSTANCE, "adv-vehicle-plate");
                // The semantics block is remembered per layout direction.
                composer.startReplaceGroup(5004770);
                // changed is true when the direction's ordinal differs from the one recorded at
                // this slot last time; that case, or an empty slot on first composition, is when a
                // new SemanticsSetter replaces the remembered block.
                boolean changed = composer.changed(layoutDirection.ordinal());
                Object remembered = composer.rememberedValue();
                if (changed || remembered == ComposerCompanion.EMPTY) {
                    remembered = new SemanticsSetter(4, layoutDirection);
                    composer.updateRememberedValue(remembered);
                }
                Function1 semanticsBlock = (Function1) remembered;
                composer.end(false);
                // The plate is drawn with the current text style from TextLocals, copied with the
                // muted colour from ComponentsKt.
                BidiKt.BidiText(0, 8, 0L, SemanticsModifiers.semantics(tagged, false, semanticsBlock), plate,
                        TextStyle.copy((TextStyle) composer.consume(TextLocals.TEXT_STYLE), ComponentsKt.getMutedColor(composer), 0L, null, null, 0L, 0L, null, 16777214), composer);
                break;
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.skipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                ((ComposableContent) this.content).invoke(composer, 0);
                break;
            }
            default: {
                Composer composer = (Composer) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.skipping()) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                float size = 28;
                Modifier sized = androidx.compose.foundation.layout.c_2.i(ModifierCompanion.INSTANCE, size);
                CornerShape shape = Geometry.instance;
                // The same shape object is given to the clip here and to the border element below.
                Modifier filled = androidx.compose.foundation.a_2.b(Clips.clip(sized, shape), ((PlateColourSwatch) this.content).colour, ShapeDefaults.DEFAULT);
                // The border colour is the primary field of the ColorValue read from
                // ColorLocal.PRIMARY, wrapped in a SolidColor brush for a border element of width
                // 1 appended with then.
                long borderColor = ((ColorValue) composer.consume(ColorLocal.PRIMARY)).primary;
                SolidColor brush = new SolidColor(borderColor);
                ContentHost.render(filled.then(new BorderModifierNodeElement(1, brush, shape)), composer, 0);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
