/*
 * Captures the inputs for VehicleExtrasKt.ColourSwatch and replays them each time it is invoked
 * with a Composer, returning Unit.
 */
package app.vehicle;

import composable.ComposableContent;
import runtime.Composer;
import runtime.ComposeEffects;
import functions.ActionCallback;
import functions.Function2;
import base.Unit;

public final class TextButtonContent implements Function2 {
    public final String text;
    public final String contentDescription;
    public final boolean enabled;
    public final ActionCallback onClick;
    public final ComposableContent style;
    public final int changed;

    public TextButtonContent(String text, String contentDescription, boolean enabled, ActionCallback onClick, ComposableContent style, int changed) {
        this.text = text;
        this.contentDescription = contentDescription;
        this.enabled = enabled;
        this.onClick = onClick;
        this.style = style;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // Bit 0 of the stored changed value is forced on, so 8 becomes 9 and 9 stays 9. The
        // caller's own changed argument is only cast and then ignored.
        int flags = ComposeEffects.changedFlags(this.changed | 1);
        VehicleExtrasKt.ColourSwatch(this.text, this.contentDescription, this.enabled, this.onClick, this.style, composer2, flags);
        return Unit.INSTANCE;
    }
}
