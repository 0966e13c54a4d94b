/*
 * Composable lambda with two kinds over one ScanState. Kind 0 draws the scan_mileage_auto string
 * resource, filled with state.mileageAuto and tagged "scan-mileage-source", through i4_2.b. Any
 * other kind calls ScanScreenKt.showProgressCommand with the state. Both kinds return the unit
 * value and draw nothing when the low two bits of the mask are 2 and x() holds.
 */
package app.scan;

import app.scan2.ScanScreenKt;

import net.mivalin.elmbridge.R;

import app.scan2.ub;

import app.ui3.i4_2;

public final class MileageScanContent implements x8.e_2 {
    public final int kind;
    public final ScanState state;

    /**
     * The constructor takes the state first and the kind second, the reverse of the field order.
     */
    public MileageScanContent(ScanState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (this.kind) {
            case 0:
                {
                    t1.o_2 composer = (t1.o_2) o;
                    // With a mask of 2 or 6, for example, the low bits are 2, so drawing depends
                    // only on x().
                    if ((((Number) o1).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        i4_2.b(ub.b(R.string.scan_mileage_auto, new Object[]{this.state.mileageAuto}, composer),
                                androidx.compose.ui.platform.a_2.a(f2.n_2.a, "scan-mileage-source"), 0L, 0L, null, null,
                                0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                    }
                    return j8.p_2.a;
                }
            default:
                {
                    t1.o_2 composer = (t1.o_2) o;
                    if ((((Number) o1).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        ScanScreenKt.showProgressCommand(this.state, composer, 8);
                    }
                    return j8.p_2.a;
                }
        }
    }
}
