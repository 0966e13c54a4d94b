/*
 * Holds a long value and an Object payload, and renders one of two composables depending on
 * variant. It renders either CustomerScreenKt.VehicleStatus with the payload as a LastScan, or
 * CustomersScreenKt.avatar with the payload as a String. Each of the two constructors sets up one
 * of these shapes.
 */
package app.vehicle;

import app.auth.screens.CustomerScreenKt;
import app.auth.screens.CustomersScreenKt;
import app.garage.LastScan;
import j8.Unit;
import t1.Composer;
import x8.Function2;

public final class PayloadLambda implements Function2 {
    public final int variant;
    public final Object payload;
    public final long value;

    /**
     * The String constructor always sets variant to 2, which reaches the default branch and the
     * avatar call, so the String cast there matches what was stored.
     */
    public PayloadLambda(int i, long j, String str) {
        this.variant = 2;
        this.payload = str;
        this.value = j;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The variant must match the payload type: 0 and 1 expect a LastScan, and any other value
        // expects a String.
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                CustomerScreenKt.VehicleStatus(this.value, (LastScan) this.payload, composer, t1.d_2.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                CustomerScreenKt.VehicleStatus(this.value, (LastScan) this.payload, composer2, t1.d_2.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                String text = (String) this.payload;
                Composer composer3 = (Composer) obj;
                ((Number) obj2).intValue();
                CustomersScreenKt.avatar(text, this.value, composer3, t1.d_2.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }

    /**
     * With this constructor the variant comes from the last argument, which pairs it with a
     * LastScan payload.
     */
    public PayloadLambda(long j, LastScan lastScan, int i, int i2) {
        this.variant = i2;
        this.value = j;
        this.payload = lastScan;
    }
}
