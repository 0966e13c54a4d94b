/*
 * Holds two strings, a boolean flag and two zero-argument callbacks. When it is invoked with a
 * Composer, it renders FormComponents.labeledInputs with them in that order plus a fixed flag
 * value, then returns Unit.
 */
package app.vehicle;

import app.auth.screens.FormComponents;
import j8.Unit;
import t1.Composer;
import x8.Function0;
import x8.Function2;

public final class TitledItemLambda implements Function2 {
    public final String first;
    public final String second;
    public final boolean flag;
    public final Function0 onFirstAction;
    public final Function0 onSecondAction;

    public TitledItemLambda(String str, String str2, boolean z, Function0 function0, Function0 function02, int i) {
        this.first = str;
        this.second = str2;
        this.flag = z;
        this.onFirstAction = function0;
        this.onSecondAction = function02;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Swapping first and second, or the two callbacks, would still compile because each pair
        // shares a type, so the argument order must match labeledInputs.
        FormComponents.labeledInputs(this.first, this.second, this.flag, this.onFirstAction, this.onSecondAction, composer, t1.d_2.updateChangedFlags(55));
        return Unit.INSTANCE;
    }
}
