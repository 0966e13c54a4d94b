/*
 * Resumption object for ScanRepository.load. invokeSuspend saves the incoming value in result,
 * sets the marker bit in state and calls load again with this object.
 */
package app.scan;

public final class LoadContinuation extends p8.c_2 {
    public Object result;
    public int state;
    public final ScanRepository owner;

    public LoadContinuation(ScanRepository scanRepository, p8.c_2 continuation) {
        super(continuation);
        this.owner = scanRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.load(this);
    }
}
