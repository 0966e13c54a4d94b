/*
 * Captures the arguments for VehicleExtrasKt.AddStepPlate and replays them each time it is invoked
 * with a Composer, returning Unit. The captured values are final, so every invocation passes the
 * same state, callbacks, booleans and modifier.
 */
package app.vehicle;

import runtime.Composer;
import runtime.ComposeEffects;
import functions.ActionCallback;
import functions.Function1;
import functions.Function2;
import modifier.Modifier;
import base.Unit;

public final class DetailSectionContent implements Function2 {
    public final AddVehicleUiState state;
    public final Function1 onClick;
    public final ActionCallback onLongClick;
    public final boolean enabled;
    public final boolean visible;
    public final Modifier modifier;
    public final boolean expanded;

    public DetailSectionContent(AddVehicleUiState state, Function1 onClick, ActionCallback onLongClick, boolean enabled, boolean visible, Modifier modifier, boolean expanded, int actionLabel) {
        this.state = state;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.enabled = enabled;
        this.visible = visible;
        this.modifier = modifier;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // The cast above throws ClassCastException for a non-Integer and NullPointerException for
        // null. Otherwise the value is discarded, and the flags always come from this fixed
        // constant.
        int flags = ComposeEffects.changedFlags(1572873);
        VehicleExtrasKt.AddStepPlate(this.state, this.onClick, this.onLongClick, this.enabled, this.visible, this.modifier, this.expanded, composer2, flags);
        return Unit.INSTANCE;
    }
}
