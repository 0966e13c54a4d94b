/*
 * A two-argument function that holds one int step. When it is invoked with a Composer first, it
 * renders VehicleScreens.VehicleStepper for that step with a fixed flag value and returns Unit.
 */
package app.vehicle;

import app.auth.screens.VehicleScreens;
import j8.Unit;
import t1.Composer;
import x8.Function2;

public final class CounterLambda implements Function2 {
    public final int step;

    public CounterLambda(int i, int i2) {
        this.step = i;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        VehicleScreens.VehicleStepper(this.step, composer, t1.d_2.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
