/*
 * Captures the inputs for VehicleScreens.StepItem and replays them each time it is invoked with a
 * Composer, returning Unit.
 */
package app.vehicle;

import app.auth.screens.VehicleScreens;
import runtime.Composer;
import runtime.ComposeEffects;
import functions.Function2;
import base.Unit;

public final class RowContent implements Function2 {
    public final int id;
    public final String title;
    public final int count;
    public final String subtitle;
    public final long timestamp;
    public final int changed;

    public RowContent(int id, String title, int count, String subtitle, long timestamp, int changed) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.subtitle = subtitle;
        this.timestamp = timestamp;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // Forces bit 0 of the stored changed value before changedFlags, so 0 becomes 1 and 6
        // becomes 7. The value passed in by the caller is only type-checked by the cast above and
        // is not used.
        int flags = ComposeEffects.changedFlags(this.changed | 1);
        VehicleScreens.StepItem(this.id, this.title, this.count, this.subtitle, this.timestamp, composer2, flags);
        return Unit.INSTANCE;
    }
}
