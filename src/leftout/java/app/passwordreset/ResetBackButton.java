/*
 * Draws the back-arrow icon, with the localized "back" string as its description and the palette's
 * iconTint as its color. The index picks a branch, but both branches emit the same icon, so every
 * index gives identical output.
 */
package app.passwordreset;

import core.Unit;

import functions.Function2;

import material.AppIcon;
import material.ColorPalette;

import net.mivalin.elmbridge.R;

import resources.BackIcons;
import app.scan2.StringResources;

import runtime.Composer;

public final class ResetBackButton implements Function2 {
    /**
     * Only 0 has its own case; any other value takes the default branch, which runs the same code.
     */
    public final int index;
    public final ColorPalette colors;

    public ResetBackButton(ColorPalette colorPalette, int i) {
        this.index = i;
        this.colors = colorPalette;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                Composer composer = (Composer) obj;
                // The body is skipped only when the low two bits of the flags equal 2 and the
                // composer allows skipping. Otherwise the icon is emitted again.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The description string is looked up through the composer on each run, so it
                    // follows the current resources.
                    AppIcon.icon(BackIcons.getBack(), StringResources.stringResource(R.string.back, composer), null, this.colors.iconTint, composer, 0, 4);
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    AppIcon.icon(BackIcons.getBack(), StringResources.stringResource(R.string.back, composer2), null, this.colors.iconTint, composer2, 0, 4);
                }
                return Unit.INSTANCE;
        }
    }
}
