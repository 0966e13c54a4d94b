/*
 * Resumes a suspended call on a CustomerDetailViewModel by calling
 * CustomerDetailViewModel.loadHistoryPage again, with this object as its continuation.
 */
package app.vehicle;

import coroutines.ContinuationImpl;

public final class LoadVehiclesContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public int state;
    public final CustomerDetailViewModel owner;

    public LoadVehiclesContinuation(CustomerDetailViewModel viewModel, ContinuationImpl completion) {
        super(completion);
        this.owner = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set and the lower bits are kept; for example, state 1 becomes
        // 0x80000001. loadHistoryPage then receives this object as a continuation whose state
        // already has the bit set.
        this.state |= Integer.MIN_VALUE;
        // Always asks for page 0. Whatever loadHistoryPage returns is returned to the resumer as
        // is.
        return CustomerDetailViewModel.loadHistoryPage(this.owner, 0, this);
    }
}
