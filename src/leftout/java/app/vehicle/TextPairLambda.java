/*
 * Holds two strings and renders one of four composables from them, chosen by variant.
 * VehicleScreens.ErrorText handles 0 and 1, FormComponents.vinErrorText handles 2 and 3,
 * VehicleExtrasKt.showExtraError handles 4 to 6, and VehicleScreens2.TaggedText handles any other
 * value. Each call returns Unit.
 */
package app.vehicle;

import app.auth.screens.FormComponents;
import app.auth.screens.VehicleScreens;
import app.auth.screens.VehicleScreens2;
import j8.Unit;
import t1.Composer;
import x8.Function2;

public final class TextPairLambda implements Function2 {
    public final int variant;
    public final String first;
    public final String second;

    /**
     * The second int becomes variant, so new TextPairLambda(0, 4, a, b) renders showExtraError(a,
     * b).
     */
    public TextPairLambda(int i, int i2, String str, String str2) {
        this.variant = i2;
        this.first = str;
        this.second = str2;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Cases in the same group run identical calls, so only the group a variant falls in
        // matters. A negative value, or any value of 7 or more, reaches TaggedText.
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleScreens.ErrorText(this.first, this.second, composer, t1.d_2.updateChangedFlags(7));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleScreens.ErrorText(this.first, this.second, composer2, t1.d_2.updateChangedFlags(7));
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Number) obj2).intValue();
                FormComponents.vinErrorText(this.first, this.second, composer3, t1.d_2.updateChangedFlags(7));
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Number) obj2).intValue();
                FormComponents.vinErrorText(this.first, this.second, composer4, t1.d_2.updateChangedFlags(7));
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleExtrasKt.showExtraError(this.first, this.second, composer5, t1.d_2.updateChangedFlags(49));
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleExtrasKt.showExtraError(this.first, this.second, composer6, t1.d_2.updateChangedFlags(49));
                return Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleExtrasKt.showExtraError(this.first, this.second, composer7, t1.d_2.updateChangedFlags(49));
                return Unit.INSTANCE;
            default:
                Composer composer8 = (Composer) obj;
                ((Number) obj2).intValue();
                // As the fallback, TaggedText still renders the two strings for any variant not
                // listed above.
                VehicleScreens2.TaggedText(this.first, this.second, composer8, t1.d_2.updateChangedFlags(49));
                return Unit.INSTANCE;
        }
    }
}
