/*
 * Calls one of four UI functions with a stored value, a stored function and the composer, chosen
 * by kind. Kind 0 renders ScanCarItem, 1 TextActionButton, 2 AuthTextField, and any other kind
 * SortOrderSelector. The general constructor accepts any kind, while the SortOrder constructor
 * fixes kind to 3.
 */
package app.scan;

import app.auth.screens.AuthScreens;
import app.auth.screens.ComponentsKt;
import app.auth.screens.CustomersScreenKt;
import app.scan2.ScanScreenKt;
import app.vehicle.SortOrder;

public final class DispatchAction implements x8.e_2 {
    public final int kind;
    /**
     * Kinds 0 to 2 OR this with 1 before passing it through U. In the default case it is passed as
     * SortOrderSelector's first argument, and U gets the constant 1.
     */
    public final int flags;
    public final Object first;
    public final j8.c_2 second;

    /**
     * The trailing changed parameter is not stored.
     */
    public DispatchAction(int i, SortOrder sortOrder, x8.c_2 function1, int changed) {
        this.kind = 3;
        this.flags = i;
        this.first = sortOrder;
        this.second = function1;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int i = this.kind;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i) {
            case 0:
                ((Integer) changedObj).intValue();
                // Example: flags 6 gives 1 | 6 = 7 as the value passed to U.
                ScanScreenKt.ScanCarItem((ScanCar) obj2, (x8.c_2) obj, (t1.o_2) composerObj, t1.d_2.U(1 | this.flags));
                break;
            case 1:
                ((Integer) changedObj).getClass();
                ComponentsKt.TextActionButton((String) obj2, (x8.a_2) obj, (t1.o_2) composerObj, t1.d_2.U(1 | this.flags));
                break;
            case 2:
                ((Integer) changedObj).intValue();
                AuthScreens.AuthTextField((String) obj2, (x8.c_2) obj, (t1.o_2) composerObj, t1.d_2.U(1 | this.flags));
                break;
            default:
                ((Integer) changedObj).getClass();
                int changed = t1.d_2.U(1);
                // first must be a SortOrder here; a general-constructor instance with a kind
                // outside 0 to 2 and another type of value throws ClassCastException.
                CustomersScreenKt.SortOrderSelector(this.flags, (SortOrder) obj2, (x8.c_2) obj, (t1.o_2) composerObj, changed);
                break;
        }
        return j8.p_2.a;
    }

    public DispatchAction(Object obj, j8.c_2 function, int i, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = function;
        this.flags = i;
    }
}
