/*
 * Resumption object for ScanSession.delete. The incoming value goes into the field named state and
 * the marker bit into flags, and then delete is called again with this object.
 */
package app.scan;

public final class DeleteContinuation extends p8.c_2 {
    public Object state;
    public int flags;
    public final ScanSession owner;

    public DeleteContinuation(ScanSession scanSession, p8.c_2 continuation) {
        super(continuation);
        this.owner = scanSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.state = obj;
        // Marks the call as a resumption
        this.flags |= Integer.MIN_VALUE;
        return this.owner.delete(this);
    }
}
