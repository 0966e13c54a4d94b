/*
 * Holds resumption state for ScanSession.connect. invokeSuspend stores the incoming value in
 * result and calls connect again with a null first argument and this object.
 */
package app.scan;

public final class ConnectContinuation extends p8.c_2 {
    public ScanCar owner;
    public Object value;
    public h9.n1 session;
    public int index;
    public Object result;
    public int state;
    public final ScanSession payload;

    public ConnectContinuation(ScanSession scanSession, p8.c_2 continuation) {
        super(continuation);
        this.payload = scanSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.payload.connect(null, this);
    }
}
