/*
 * Captures a DetailUiState, ten callbacks (six zero-argument and four one-argument) and two int
 * flag words. When it is invoked with a Composer, it renders CustomerScreenKt.CustomerContent with
 * all of them and returns Unit. Unlike the wrappers here that pass fixed constants, it forwards
 * flag words supplied by its creator.
 */
package app.vehicle;

import app.auth.screens.CustomerScreenKt;
import j8.Unit;
import t1.Composer;
import x8.Function0;
import x8.Function1;
import x8.Function2;

public final class FormFieldLambda implements Function2 {
    public final DetailUiState state;
    public final Function0 onFirstAction;
    public final Function1 onFirstChange;
    public final Function0 onSecondAction;
    public final Function0 onThirdAction;
    public final Function1 onSecondChange;
    public final Function1 onThirdChange;
    public final Function0 onFourthAction;
    public final Function0 onFifthAction;
    public final Function1 onFourthChange;
    public final Function0 onSixthAction;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Callbacks of the two arities are interleaved, and the order must match CustomerContent's
     * parameters. Two callbacks of the same type could be swapped with no type error but would
     * land on the wrong handler.
     */
    public FormFieldLambda(DetailUiState detailUiState, Function0 function0, Function1 function1, Function0 function02, Function0 function03, Function1 function12, Function1 function13, Function0 function04, Function0 function05, Function1 function14, Function0 function06, int i, int i2) {
        this.state = detailUiState;
        this.onFirstAction = function0;
        this.onFirstChange = function1;
        this.onSecondAction = function02;
        this.onThirdAction = function03;
        this.onSecondChange = function12;
        this.onThirdChange = function13;
        this.onFourthAction = function04;
        this.onFifthAction = function05;
        this.onFourthChange = function14;
        this.onSixthAction = function06;
        this.changedFlags = i;
        this.defaultFlags = i2;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // changedFlags has its lowest bit set before it goes through updateChangedFlags; for
        // example, 0 becomes 1 and 6 becomes 7. defaultFlags goes through updateChangedFlags as
        // stored, with no bit added.
        int updateChangedFlags = t1.d_2.updateChangedFlags(this.changedFlags | 1);
        int updateDefaultFlags = t1.d_2.updateChangedFlags(this.defaultFlags);
        CustomerScreenKt.CustomerContent(this.state, this.onFirstAction, this.onFirstChange, this.onSecondAction, this.onThirdAction, this.onSecondChange, this.onThirdChange, this.onFourthAction, this.onFifthAction, this.onFourthChange, this.onSixthAction, composer, updateChangedFlags, updateDefaultFlags);
        return Unit.INSTANCE;
    }
}
