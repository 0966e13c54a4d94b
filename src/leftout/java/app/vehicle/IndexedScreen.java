/*
 * Routes a title and an options list to one of two field-error routines, chosen by index. Indices
 * 0 to 2 call CustomerForm.showFieldError, and every other index, out-of-range values included,
 * calls FormComponents.fieldErrorText. Each call passes the composer and
 * t1.d_2.updateChangedFlags(7), then Unit is returned.
 */
package app.vehicle;

import java.util.List;

import app.auth.screens.FormComponents;

public final class IndexedScreen implements x8.Function2 {
    public final int index;
    public final String title;
    public final List options;

    @Override
    public final Object invoke(Object composerObject, Object changed) {
        t1.Composer composer = (t1.Composer) composerObject;
        // Branches 0 to 2 repeat one call, and 3, 4 and default repeat the other, so the index
        // only decides which of the two routines runs.
        switch (this.index) {
            case 0:
                CustomerForm.showFieldError(this.title, this.options, composer, t1.d_2.updateChangedFlags(7));
                break;
            case 1:
                CustomerForm.showFieldError(this.title, this.options, composer, t1.d_2.updateChangedFlags(7));
                break;
            case 2:
                CustomerForm.showFieldError(this.title, this.options, composer, t1.d_2.updateChangedFlags(7));
                break;
            case 3:
                FormComponents.fieldErrorText(this.title, this.options, composer, t1.d_2.updateChangedFlags(7));
                break;
            case 4:
                FormComponents.fieldErrorText(this.title, this.options, composer, t1.d_2.updateChangedFlags(7));
                break;
            default:
                FormComponents.fieldErrorText(this.title, this.options, composer, t1.d_2.updateChangedFlags(7));
                break;
        }
        return j8.Unit.INSTANCE;
    }

    public IndexedScreen(String title, List options, int changed, int index) {
        this.index = index;
        this.title = title;
        this.options = options;
    }
}
