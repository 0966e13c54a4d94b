/*
 * Click callback that acts on a stored id: it opens a route built from a prefix and the id, hands
 * the id to an earlier back stack entry while popping, or passes the id to a Function1. What
 * target must be depends on action: for 0 to 4 a NavController, for any other value a Function1
 * that takes the id as a Long.
 */
package app.ui;

import app.functions.ActionCallback;
import app.functions.Function1;
import app.nav.BackStackEntry;
import app.nav.NavController;
import app.nav.NavGraph;
import app.nav.collect.EntryIterable;
import app.nav.collect.IterableCast;
import app.nav.util.BackStackUtil;
import app.scan2.Strings;
import androidx.lifecycle.s0_2;
import kotlin.Unit;
import java.util.Iterator;

public final class NavigateCallback implements ActionCallback {
    public final int action;
    public final long id;
    public final Object target;

    public NavigateCallback(int action, long id, Object target) {
        this.action = action;
        this.target = target;
        this.id = id;
    }

    @Override // app.functions.ActionCallback
    public final Object invoke() {
        switch (this.action) {
            case 0:
                // Each route case passes its prefix and the id to Strings.concat to form the route
                // given to navigate.
                NavController.navigate((NavController) this.target, Strings.concat("scan/", this.id), null, 6);
                break;
            case 1: {
                NavController controller = (NavController) this.target;
                // Skip the current entry and find the nearest earlier entry that is not a graph.
                Iterator iterator = BackStackUtil.stackEntries(controller.backStack).iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                }
                // The remaining entries are walked in order and the first whose destination is not
                // a NavGraph is kept; if all are graphs or none remain, found ends up null.
                Iterator entries = ((EntryIterable) IterableCast.fromIterator(iterator)).iterator();
                Object found;
                do {
                    if (!entries.hasNext()) {
                        found = null;
                        break;
                    }
                    found = entries.next();
                } while (((BackStackEntry) found).destination instanceof NavGraph);
                BackStackEntry owner = (BackStackEntry) found;
                // With no owner, or an owner whose saved state value is null, the id is dropped
                // but the back stack is still popped.
                if (owner != null) {
                    // The id goes to the owner's state handle under the key openPlateVehicleId
                    // before the pop, while that entry is still on the back stack.
                    s0_2 handle = (s0_2) owner.savedStateStore.getValue();
                    if (handle != null) {
                        handle.b("openPlateVehicleId", this.id);
                    }
                }
                controller.popBackStack();
                break;
            }
            case 2:
                NavController.navigate((NavController) this.target, Strings.concat("customers_vehicle_edit/", this.id), null, 6);
                break;
            case 3:
                NavController.navigate((NavController) this.target, Strings.concat("customers_vehicle_add/", this.id), null, 6);
                break;
            case 4:
                NavController.navigate((NavController) this.target, Strings.concat("customers_edit/", this.id), null, 6);
                break;
            default:
                ((Function1) this.target).invoke(Long.valueOf(this.id));
                break;
        }
        return Unit.INSTANCE;
    }
}
