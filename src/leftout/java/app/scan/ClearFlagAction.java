/*
 * Both kinds behave alike when invoked: the flag is set to false, onDone runs, and the unit value
 * is returned.
 */
package app.scan;

import java.time.ZoneId;

/** Clears the flag and then runs the follow-up action. */
public final class ClearFlagAction implements x8.a_2 {
    public final int kind;
    public final x8.a_2 onDone;
    public final t1.t0_2 flag;

    public ClearFlagAction(x8.a_2 onDone, t1.t0_2 flag, int kind) {
        this.kind = kind;
        this.onDone = onDone;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        j8.p_2 unit = j8.p_2.a;
        t1.t0_2 flag = this.flag;
        x8.a_2 onDone = this.onDone;
        switch (kind) {
            case 0:
                {
                    // Reading ScanClock.zone can trigger ScanClock's static initialization; the
                    // value is not otherwise used.
                    ZoneId zone = ScanClock.zone;
                    // The flag is cleared first, so it is already false while onDone runs.
                    flag.setValue(Boolean.FALSE);
                    onDone.invoke();
                    return unit;
                }
            default:
                {
                    flag.setValue(Boolean.FALSE);
                    onDone.invoke();
                    return unit;
                }
        }
    }
}
