/*
 * Captures an AddVehicleUiState, a boolean flag and eight callbacks (five one-argument and three
 * zero-argument). When it is invoked with a Composer, it passes all of them on to
 * VehicleScreens.VehicleFields in constructor order and returns Unit.
 */
package app.vehicle;

import app.auth.screens.VehicleScreens;
import j8.Unit;
import t1.Composer;
import x8.Function0;
import x8.Function1;
import x8.Function2;

public final class DialogActionLambda implements Function2 {
    public final AddVehicleUiState state;
    public final Function1 onFirstChange;
    public final Function1 onSecondChange;
    public final Function1 onThirdChange;
    public final Function1 onFourthChange;
    public final Function0 onFirstAction;
    public final Function0 onSecondAction;
    public final boolean flag;
    public final Function1 onFifthChange;
    public final Function0 onThirdAction;

    /**
     * Each argument is stored one to one in its matching field. This order mirrors the parameters
     * of VehicleFields, with the flag sitting between the second action and the fifth change.
     * Swapping two callbacks of the same type would still compile but would wire the wrong
     * handler.
     */
    public DialogActionLambda(AddVehicleUiState addVehicleUiState, Function1 function1, Function1 function12, Function1 function13, Function1 function14, Function0 function0, Function0 function02, boolean z, Function1 function15, Function0 function03, int i) {
        this.state = addVehicleUiState;
        this.onFirstChange = function1;
        this.onSecondChange = function12;
        this.onThirdChange = function13;
        this.onFourthChange = function14;
        this.onFirstAction = function0;
        this.onSecondAction = function02;
        this.flag = z;
        this.onFifthChange = function15;
        this.onThirdAction = function03;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The flag value given to VehicleFields is a fixed constant, not one derived from the
        // second argument.
        int updateChangedFlags = t1.d_2.updateChangedFlags(9);
        VehicleScreens.VehicleFields(this.state, this.onFirstChange, this.onSecondChange, this.onThirdChange, this.onFourthChange, this.onFirstAction, this.onSecondAction, this.flag, this.onFifthChange, this.onThirdAction, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
