/*
 * A zero-argument function that passes a stored CustomerVehicle's id to a stored one-argument
 * callback and returns Unit. All three variant cases do the same thing.
 */
package app.vehicle;

import app.garage.CustomerVehicle;
import j8.Unit;
import x8.Function0;
import x8.Function1;

public final class CallbackAction implements Function0 {
    public final int variant;
    public final Function1 callback;
    public final CustomerVehicle vehicle;

    public CallbackAction(Function1 function1, CustomerVehicle customerVehicle, int i) {
        this.variant = i;
        this.callback = function1;
        this.vehicle = customerVehicle;
    }

    @Override // x8.Function0
    public final Object invoke() {
        // The id is read from the vehicle field each time invoke runs, not when the object is
        // built.
        switch (this.variant) {
            case 0:
                this.callback.invoke(this.vehicle.id);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.vehicle.id);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.vehicle.id);
                return Unit.INSTANCE;
        }
    }
}
