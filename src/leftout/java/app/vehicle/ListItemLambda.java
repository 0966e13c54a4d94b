/*
 * Captures an EditVehicleUiState and eleven callbacks (seven one-argument and four zero-argument).
 * When it is invoked with a Composer, it renders FormComponents.vehicleForm with all of them in
 * constructor order and returns Unit.
 */
package app.vehicle;

import app.auth.screens.FormComponents;
import j8.Unit;
import t1.Composer;
import x8.Function0;
import x8.Function1;
import x8.Function2;

public final class ListItemLambda implements Function2 {
    public final EditVehicleUiState state;
    public final Function1 onFirstChange;
    public final Function1 onSecondChange;
    public final Function1 onThirdChange;
    public final Function1 onFourthChange;
    public final Function1 onFifthChange;
    public final Function1 onSixthChange;
    public final Function0 onFirstAction;
    public final Function0 onSecondAction;
    public final Function0 onThirdAction;
    public final Function1 onSeventhChange;
    public final Function0 onFourthAction;

    /**
     * The parameters run as six change callbacks, three actions, one more change callback and a
     * final action, and each is copied field for field. vehicleForm receives them in this same
     * sequence, so reordering either side would silently rewire handlers without a type error.
     */
    public ListItemLambda(EditVehicleUiState editVehicleUiState, Function1 function1, Function1 function12, Function1 function13, Function1 function14, Function1 function15, Function1 function16, Function0 function0, Function0 function02, Function0 function03, Function1 function17, Function0 function04, int i) {
        this.state = editVehicleUiState;
        this.onFirstChange = function1;
        this.onSecondChange = function12;
        this.onThirdChange = function13;
        this.onFourthChange = function14;
        this.onFifthChange = function15;
        this.onSixthChange = function16;
        this.onFirstAction = function0;
        this.onSecondAction = function02;
        this.onThirdAction = function03;
        this.onSeventhChange = function17;
        this.onFourthAction = function04;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // A fixed constant goes through updateChangedFlags here; no flag word supplied by the
        // creator is involved.
        int updateChangedFlags = t1.d_2.updateChangedFlags(9);
        FormComponents.vehicleForm(this.state, this.onFirstChange, this.onSecondChange, this.onThirdChange, this.onFourthChange, this.onFifthChange, this.onSixthChange, this.onFirstAction, this.onSecondAction, this.onThirdAction, this.onSeventhChange, this.onFourthAction, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
