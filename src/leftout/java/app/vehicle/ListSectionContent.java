/*
 * Captures the inputs for VehicleExtrasKt.ColourGrid and replays them each time it is invoked with
 * a Composer, returning Unit.
 */
package app.vehicle;

import java.util.List;

import runtime.Composer;
import runtime.ComposeEffects;
import functions.Function2;
import base.Unit;

public final class ListSectionContent implements Function2 {
    public final List items;
    public final CustomerFormState onItemClick;
    public final boolean showDividers;
    public final int changed;
    public final int defaultFlags;

    public ListSectionContent(List items, CustomerFormState onItemClick, boolean showDividers, int changed, int defaultFlags) {
        this.items = items;
        this.onItemClick = onItemClick;
        this.showDividers = showDividers;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // Bit 0 is forced on before changedFlags: a stored changed of 4 becomes 5, and 5 stays 5.
        // defaultFlags is passed through unchanged as the last argument.
        int flags = ComposeEffects.changedFlags(this.changed | 1);
        VehicleExtrasKt.ColourGrid(this.items, this.onItemClick, this.showDividers, composer2, flags, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
