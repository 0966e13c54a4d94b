/*
 * Resolves a reader choice from the scan state and the stored choice, writes the result into the
 * mutable state, then hands the same result to onLoaded. It returns unit, and all three kind
 * branches run identical steps.
 */
package app.scan;

import app.scan2.ReaderScreenKt;

public final class StateLoadAction implements x8.a_2 {
    public final int kind;
    public final ReaderChoice value;
    public final x8.c_2 onLoaded;
    public final ScanState source;
    public final t1.t0_2 state;

    public StateLoadAction(ReaderChoice readerChoice, x8.c_2 function1, ScanState scanState, t1.t0_2 mutableState, int i) {
        this.kind = i;
        this.value = readerChoice;
        this.onLoaded = function1;
        this.source = scanState;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        j8.p_2 unit = j8.p_2.a;
        t1.t0_2 mutableState = this.state;
        ReaderChoice readerChoice = this.value;
        switch (i) {
            case 0:
                // The state is written before onLoaded runs, so a callback that reads the state
                // sees the new choice.
                ReaderChoice choice = ReaderScreenKt.resolveReaderChoice(this.source, readerChoice);
                mutableState.setValue(choice);
                this.onLoaded.invoke(choice);
                return unit;
            case 1:
                ReaderChoice choice2 = ReaderScreenKt.resolveReaderChoice(this.source, readerChoice);
                mutableState.setValue(choice2);
                this.onLoaded.invoke(choice2);
                return unit;
            default:
                ReaderChoice choice3 = ReaderScreenKt.resolveReaderChoice(this.source, readerChoice);
                mutableState.setValue(choice3);
                this.onLoaded.invoke(choice3);
                return unit;
        }
    }
}
