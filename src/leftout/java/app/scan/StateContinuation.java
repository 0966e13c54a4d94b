/*
 * Resumption object for ScanMachine.process. invokeSuspend saves the incoming value, sets the
 * marker bit and calls process again with a null first argument and itself; the constructor takes
 * an n8.c_2 parent.
 */
package app.scan;

public final class StateContinuation extends p8.c_2 {
    public ScanSession session;
    public Object result;
    public int state;
    public final ScanMachine machine;

    public StateContinuation(ScanMachine scanMachine, n8.c_2 continuation) {
        super(continuation);
        this.machine = scanMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.machine.process(null, this);
    }
}
