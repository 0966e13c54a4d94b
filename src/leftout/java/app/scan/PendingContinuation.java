/*
 * Continuation state for ScanSession.run. Resuming records the result, sets the sign bit of label,
 * and calls run again with itself.
 */
package app.scan;

public final class PendingContinuation extends p8.c_2 {
    public Object pendingValue;
    public Object result;
    public int label;
    public final ScanSession owner;

    public PendingContinuation(ScanSession owner, p8.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.run(this);
    }
}
