/*
 * Re-runs one of two scan functions for a stored ScanState, using the composer from the first
 * invoke argument. Kinds 0 and 1 both call ScanResultKt.attachPhoto, and any other kind calls
 * ScanScreenKt.showProgressCommand.
 */
package app.scan;

import app.scan2.ScanScreenKt;

public final class ScanResetLambda implements x8.e_2 {
    public final int kind;
    public final ScanState scanState;

    public ScanResetLambda(ScanState scanState, int flags, int kind) {
        this.kind = kind;
        this.scanState = scanState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        t1.o_2 composer = (t1.o_2) obj;
        switch (kind) {
            case 0:
                {
                    // Every branch builds the value it hands on from the constant 9 through
                    // t1.d_2.U, never from the constructor's flags argument.
                    int changed = t1.d_2.U(9);
                    ScanResultKt.attachPhoto(scanState, composer, changed);
                    break;
                }
            case 1:
                {
                    int changed = t1.d_2.U(9);
                    ScanResultKt.attachPhoto(scanState, composer, changed);
                    break;
                }
            default:
                {
                    int changed = t1.d_2.U(9);
                    ScanScreenKt.showProgressCommand(scanState, composer, changed);
                    break;
                }
        }
        return j8.p_2.a;
    }
}
