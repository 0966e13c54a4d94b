/*
 * Resumption object for ScanSession.save. The session called is the final service field, while the
 * public owner field, also a ScanSession, is not set in this class.
 */
package app.scan;

public final class SaveContinuation extends p8.c_2 {
    public ScanSession owner;
    public Object result;
    public int state;
    public final ScanSession service;

    public SaveContinuation(ScanSession scanSession, p8.c_2 continuation) {
        super(continuation);
        this.service = scanSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.service.save(this);
    }
}
