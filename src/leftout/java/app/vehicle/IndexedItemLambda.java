/*
 * Binds a CustomerRow, a one-argument click callback and an int flag word. When it is invoked with
 * a Composer, it renders CustomersScreenKt.plateList for that row and returns Unit. Both variant
 * cases make the same call.
 */
package app.vehicle;

import app.auth.screens.CustomersScreenKt;
import app.garage.CustomerRow;
import j8.Unit;
import t1.Composer;
import x8.Function1;
import x8.Function2;

public final class IndexedItemLambda implements Function2 {
    public final int variant;
    public final CustomerRow row;
    public final Function1 onClick;
    public final int changedFlags;

    /**
     * The third argument becomes changedFlags and the fourth selects the variant, which is the
     * reverse of the order the fields are declared in.
     */
    public IndexedItemLambda(CustomerRow customerRow, Function1 function1, int i, int i2) {
        this.variant = i2;
        this.row = customerRow;
        this.onClick = function1;
        this.changedFlags = i;
    }

    @Override // x8.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // changedFlags is ORed with 1 before updateChangedFlags, so a stored 4 goes in as
                // 5 and a stored 1 stays 1.
                int updateChangedFlags = t1.d_2.updateChangedFlags(this.changedFlags | 1);
                CustomersScreenKt.plateList(this.row, this.onClick, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                CustomersScreenKt.plateList(this.row, this.onClick, composer2, t1.d_2.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
