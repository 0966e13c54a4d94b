/*
 * Continuation object for VehicleViewModel.runUpdateCheck: each resume stores the resumed value
 * and calls runUpdateCheck again, passing itself as the continuation.
 */
package app.ui;

import app.compose.MutableState;
import app.coroutines.Continuation;
import app.coroutines.ContinuationBase;

public final class SuspendingWork extends ContinuationBase {
    public MutableState first;
    public MutableState second;
    public int label;
    public Object result;

    public SuspendingWork(Continuation continuation) {
        super(continuation);
    }

    @Override // app.coroutines.ContinuationBase
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // OR with Integer.MIN_VALUE sets the sign bit of label and keeps its lower bits, so 1
        // becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return VehicleViewModel.runUpdateCheck(null, null, null, this);
    }
}
