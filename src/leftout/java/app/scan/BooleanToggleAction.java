/*
 * Writes one fixed value into a shared mutable state, chosen by kind, and returns the unit value.
 * Kinds 0, 1, 5, 16 and 19 set true, while kinds 2, 3 and 6 set false, as does any kind that is
 * not listed, including negative ones. Kinds 4, 7, 8, 13, 14, 15, 17 and 18 invert the current
 * Boolean. Kinds 9 and 11 store "gt" and kinds 10 and 12 store "lt", so the same class also drives
 * string-valued states.
 */
package app.scan;

import java.time.ZoneId;

public final class BooleanToggleAction implements x8.a_2 {
    /**
     * Set once at construction, so each instance performs the same write every time it is invoked.
     */
    public final int kind;
    /**
     * For the inverting kinds the state must hold a Boolean; a null or non-Boolean value throws
     * when it is cast or unboxed.
     */
    public final t1.t0_2 state;

    public BooleanToggleAction(t1.t0_2 mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        j8.p_2 unit = j8.p_2.a;
        t1.t0_2 mutableState = this.state;
        switch (i) {
            case 0:
                mutableState.setValue(Boolean.TRUE);
                return unit;
            case 1:
                mutableState.setValue(Boolean.TRUE);
                return unit;
            case 2:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 3:
                ZoneId zone = ScanResultKt.muscatZone;
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 4:
                // Example: a state holding true becomes false, and a second invoke restores true.
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 5:
                mutableState.setValue(Boolean.TRUE);
                return unit;
            case 6:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 7:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 8:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 9:
                mutableState.setValue("gt");
                return unit;
            case 10:
                mutableState.setValue("lt");
                return unit;
            case 11:
                mutableState.setValue("gt");
                return unit;
            case 12:
                mutableState.setValue("lt");
                return unit;
            case 13:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 14:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 15:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 16:
                mutableState.setValue(Boolean.TRUE);
                return unit;
            case 17:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 18:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 19:
                mutableState.setValue(Boolean.TRUE);
                return unit;
            default:
                mutableState.setValue(Boolean.FALSE);
                return unit;
        }
    }
}
