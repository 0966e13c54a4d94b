/*
 * Resumption object for ScanSession.lookup. invokeSuspend keeps the incoming value in result and
 * calls lookup again with a null first argument and this object; the name field is not written
 * here.
 */
package app.scan;

public final class LookupContinuation extends p8.c_2 {
    public String name;
    public Object result;
    public int state;
    public final ScanSession owner;

    public LookupContinuation(ScanSession scanSession, p8.c_2 continuation) {
        super(continuation);
        this.owner = scanSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.lookup(null, this);
    }
}
