/*
 * Resumption object for ScanRepository.refresh. invokeSuspend saves the incoming value in result,
 * sets the marker bit in state and calls refresh again with this object as its only argument.
 */
package app.scan;

public final class RefreshContinuation extends p8.c_2 {
    public Object result;
    public int state;
    public final ScanRepository owner;

    public RefreshContinuation(ScanRepository scanRepository, p8.c_2 continuation) {
        super(continuation);
        this.owner = scanRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.refresh(this);
    }
}
