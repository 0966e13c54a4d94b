/*
 * Holds a scan screen's full argument set, a ScanState plus two content callbacks and three
 * actions, and replays it on invoke with the composer from the first argument. Kind 0 calls
 * ScanResultKt.ScanResultContent and any other kind calls ScanScreenKt.ScanScreen. Both targets
 * take the arguments in the same order, so one set of fields serves both.
 */
package app.scan;

import app.scan2.ScanScreenKt;

public final class ScanScreenLambda implements x8.e_2 {
    public final int kind;
    public final ScanState scanState;
    public final x8.c_2 content;
    public final x8.a_2 onBack;
    public final x8.a_2 onSettings;
    public final x8.c_2 secondaryContent;
    public final x8.a_2 onDone;

    public ScanScreenLambda(ScanState scanState, x8.c_2 content, x8.a_2 onBack, x8.a_2 onSettings,
            x8.c_2 secondaryContent, x8.a_2 onDone, int flags, int kind) {
        this.kind = kind;
        this.scanState = scanState;
        this.content = content;
        this.onBack = onBack;
        this.onSettings = onSettings;
        this.secondaryContent = secondaryContent;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    // As in ScanResetLambda, the value handed on comes from the constant 9 through
                    // t1.d_2.U rather than from the constructor's flags.
                    int changed = t1.d_2.U(9);
                    ScanResultKt.ScanResultContent(scanState, content, onBack, onSettings, secondaryContent, onDone,
                            composer, changed);
                    break;
                }
            default:
                {
                    t1.o_2 composer = (t1.o_2) obj;
                    int changed = t1.d_2.U(9);
                    ScanScreenKt.ScanScreen(scanState, content, onBack, onSettings, secondaryContent, onDone,
                            composer, changed);
                    break;
                }
        }
        return j8.p_2.a;
    }
}
