/*
 * Supplies two text bodies chosen by index. Index 0 passes the cust_next_hint string, obtained
 * through ub.a, to i4_2.b in the theme's hintColor. Every other index passes the cust_mil string
 * in labelColor, with a text style read from the composer. Both branches return Unit, so the
 * object fits any slot that takes an (Object, Object) to Object callback.
 */
package app.vehicle;

import net.mivalin.elmbridge.R;

import app.scan2.ub;

import app.ui3.i4_2;
import app.ui3.n4_2;
import app.ui3.o4_2;

import app.ui.theme.AppColors;

public final class FieldLabelContent implements x8.Function2 {
    /**
     * Picks the branch in invoke: 0 selects the hint, and any other value, negative ones included,
     * selects the label.
     */
    public final int index;
    public final AppColors theme;

    @Override
    public final Object invoke(Object composerObject, Object changed) {
        switch (this.index) {
            case 0:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    // The call is skipped only when the low two bits of changed equal 2 and the
                    // composer reports skipping; otherwise the text call is made again.
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        String text = ub.a(R.string.cust_next_hint, composer);
                        long color = this.theme.hintColor;
                        i4_2.b(text, androidx.compose.foundation.layout.b_2.e(f2.n_2.a, 16), color, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 48, 0, 131064);
                    }
                    return j8.Unit.INSTANCE;
                }
            default:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        String text = ub.a(R.string.cust_mil, composer);
                        long color = this.theme.labelColor;
                        // The style is field o of the value the composer yields for key o4_2.a, so
                        // it follows whatever is provided for that key at this point in the tree.
                        n3.i0_2 textStyle = ((n4_2) composer.consume(o4_2.a)).o;
                        i4_2.b(text, androidx.compose.foundation.layout.b_2.f(f2.n_2.a, 8, 2), color, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, textStyle, composer, 48, 0, 65528);
                    }
                    return j8.Unit.INSTANCE;
                }
        }
    }

    /**
     * The theme is kept by reference, so the colors read in invoke are those the AppColors object
     * holds at each call.
     */
    public FieldLabelContent(AppColors theme, int index) {
        this.index = index;
        this.theme = theme;
    }
}
