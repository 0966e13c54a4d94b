/*
 * Holds resumption state for ScanRepository.delay. invokeSuspend stores the incoming value in
 * result, then calls delay again with 0L and this object and returns its result.
 */
package app.scan;

public final class DelayContinuation extends p8.c_2 {
    public Object result;
    public int state;
    public final ScanRepository owner;

    public DelayContinuation(ScanRepository scanRepository, p8.c_2 continuation) {
        super(continuation);
        this.owner = scanRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.delay(0L, this);
    }
}
