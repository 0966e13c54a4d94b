/*
 * Captures the inputs for VehicleExtrasKt.ExtraTextField and replays them each time it is invoked
 * with a Composer, returning Unit.
 */
package app.vehicle;

import modifier.Modifier;
import runtime.Composer;
import runtime.ComposeEffects;
import functions.Function1;
import functions.Function2;
import base.Unit;

public final class FormFieldContent implements Function2 {
    public final String title;
    public final Function1 onValueChange;
    public final String value;
    public final String placeholder;
    public final Modifier modifier;
    public final String supportingText;
    /**
     * Passed unchanged as ExtraTextField's last argument, separately from the fixed flags that
     * invoke computes.
     */
    public final int changed;

    public FormFieldContent(String title, Function1 onValueChange, String value, String placeholder, Modifier modifier, String supportingText, int flags, int changed) {
        this.title = title;
        this.onValueChange = onValueChange;
        this.value = value;
        this.placeholder = placeholder;
        this.modifier = modifier;
        this.supportingText = supportingText;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // The cast above throws for null or for a non-Integer changed value; otherwise that value
        // is ignored. The flags always come from this constant.
        int flags = ComposeEffects.changedFlags(27649);
        VehicleExtrasKt.ExtraTextField(this.title, this.onValueChange, this.value, this.placeholder, this.modifier, this.supportingText, composer2, flags, this.changed);
        return Unit.INSTANCE;
    }
}
