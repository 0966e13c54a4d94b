/*
 * Wraps an AddVehicleUiState and a boolean in a two-argument function. When it is handed a
 * Composer, it renders VehicleScreens.PlateHint with those stored values and returns Unit.
 */
package app.vehicle;

import app.auth.screens.VehicleScreens;
import j8.Unit;
import t1.Composer;
import x8.Function2;

public final class ActionLambda2 implements Function2 {
    public final int variant;
    public final AddVehicleUiState state;
    public final boolean $code;

    public ActionLambda2(AddVehicleUiState addVehicleUiState, boolean z, int i, int i2) {
        this.variant = i2;
        this.state = addVehicleUiState;
        this.$code = z;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Every variant takes the same path: it casts the first argument to Composer and calls
        // PlateHint with the stored state, the stored boolean and a fixed flag value. The case
        // label is the only thing the variant picks.
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleScreens.PlateHint(this.state, this.$code, composer, t1.d_2.updateChangedFlags(9));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                VehicleScreens.PlateHint(this.state, this.$code, composer2, t1.d_2.updateChangedFlags(9));
                return Unit.INSTANCE;
        }
    }
}
