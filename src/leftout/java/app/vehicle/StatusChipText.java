/*
 * Draws a text label whose colour and weight depend on whether it is selected. Selected labels use
 * the accent colour from the given AppTypography in bold; unselected labels use the theme's text
 * colour in normal weight. The text style always comes from LocalTextTheme, and the whole draw is
 * skipped when the changed flags and the composer allow it.
 */
package app.vehicle;

import app.ui.theme.AppTypography;
import app.ui3.LocalColors;
import app.ui3.LocalTextTheme;
import app.ui3.TextComponents;
import app.ui3.TextThemeValues;
import app.ui3.ThemeColors;
import modifier.Modifier;
import modifier.ModifierCompanion;
import text.TextStyle;
import font.FontWeight;
import runtime.Composer;
import functions.Function2;
import base.Unit;

public final class StatusChipText implements Function2 {
    public final boolean selected;
    public final AppTypography accent;
    public final String label;

    public StatusChipText(boolean selected, AppTypography accent, String label) {
        this.selected = selected;
        this.accent = accent;
        this.label = label;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        // Skips only when the low two bits of changed equal 2, as with 2 or 6, and the composer
        // also reports skipping.
        if ((((Number) changed).intValue() & 3) == 2 && composer2.skipping()) {
            composer2.skipToGroupEnd();
        } else {
            TextStyle bodyStyle = ((TextThemeValues) composer2.consume(LocalTextTheme.Current)).textStyle;
            // Only the unselected branch reads LocalColors, so the choice is bracketed in a
            // replaceable group with a fixed key. That keeps the conditional read inside its own
            // group whichever branch runs.
            composer2.startReplaceableGroup(-710380530);
            long color = this.selected ? this.accent.accentColor : ((ThemeColors) composer2.consume(LocalColors.Current)).textColor;
            composer2.endReplaceableGroup(false);
            // Bold for selected and Normal otherwise, mirroring the colour choice above.
            FontWeight weight = this.selected ? FontWeight.Bold : FontWeight.Normal;
            // Passes 12 and 12 to the layout helper; the resulting modifier is the only layout
            // applied to the label.
            Modifier modifier = androidx.compose.foundation.layout.b_2.f(ModifierCompanion.Default, 12, 12);
            TextComponents.Text(this.label, modifier, color, 0L, weight, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer2, 48, 0, 65496);
        }
        return Unit.INSTANCE;
    }
}
