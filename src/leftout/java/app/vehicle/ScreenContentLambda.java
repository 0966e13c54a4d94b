/*
 * Captures a VehicleHistoryUiState, nine callbacks (eight zero-argument and one one-argument) and
 * a flag word. When it is invoked with a Composer, it renders VehicleScreens2.HistoryScreen with
 * them and returns Unit.
 */
package app.vehicle;

import app.auth.screens.VehicleScreens2;
import j8.Unit;
import t1.Composer;
import x8.Function0;
import x8.Function1;
import x8.Function2;

public final class ScreenContentLambda implements Function2 {
    public final VehicleHistoryUiState state;
    public final Function0 onFirstAction;
    public final Function0 onSecondAction;
    public final Function0 onThirdAction;
    public final Function0 onFourthAction;
    public final Function1 onChange;
    public final Function0 onFifthAction;
    public final Function0 onSixthAction;
    public final Function0 onSeventhAction;
    public final Function0 onEighthAction;
    public final int changedFlags;

    /**
     * The single one-argument callback comes fifth, after four actions. The field order mirrors
     * HistoryScreen's parameter list and must stay in step with it, since the zero-argument
     * callbacks could be swapped without any type error.
     */
    public ScreenContentLambda(VehicleHistoryUiState vehicleHistoryUiState, Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function1 function1, Function0 function05, Function0 function06, Function0 function07, Function0 function08, int i) {
        this.state = vehicleHistoryUiState;
        this.onFirstAction = function0;
        this.onSecondAction = function02;
        this.onThirdAction = function03;
        this.onFourthAction = function04;
        this.onChange = function1;
        this.onFifthAction = function05;
        this.onSixthAction = function06;
        this.onSeventhAction = function07;
        this.onEighthAction = function08;
        this.changedFlags = i;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Setting the lowest bit keeps every other bit of the stored word, so a stored 8 becomes 9
        // before updateChangedFlags.
        int updateChangedFlags = t1.d_2.updateChangedFlags(this.changedFlags | 1);
        VehicleScreens2.HistoryScreen(this.state, this.onFirstAction, this.onSecondAction, this.onThirdAction, this.onFourthAction, this.onChange, this.onFifthAction, this.onSixthAction, this.onSeventhAction, this.onEighthAction, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
