/*
 * Single-argument callback whose argument type depends on action: for 0 and 1 it configures a
 * NavOptionsBuilder, and for 2 and above it reads a Long id and navigates to a route built from
 * it.
 */
package app.ui;

import app.functions.Function1;
import app.nav.NavController;
import app.nav.NavOptionsBuilder;
import app.scan2.Strings;
import kotlin.Unit;

public final class NavigateWithArg implements Function1 {
    public final int action;
    public final NavController navController;

    public NavigateWithArg(NavController navController, int action) {
        this.action = action;
        this.navController = navController;
    }

    @Override // app.functions.Function1
    public final Object invoke(Object arg) {
        switch (this.action) {
            case 0: {
                NavOptionsBuilder options = (NavOptionsBuilder) arg;
                // Both option cases pop up to the current graph's id and set launchSingleTop,
                // differing only in the LinkPicker value, 9 or 17.
                options.popUpTo(this.navController.getGraph().id, new LinkPicker(9));
                options.launchSingleTop = true;
                return Unit.INSTANCE;
            }
            case 1: {
                NavOptionsBuilder options = (NavOptionsBuilder) arg;
                options.popUpTo(this.navController.getGraph().id, new LinkPicker(17));
                options.launchSingleTop = true;
                return Unit.INSTANCE;
            }
            case 2:
                long vehicleId = ((Long) arg).longValue();
                // Only positive ids become a query: 5 gives advanced?vehicleId=5, while 0 or -1
                // give plain advanced; a null argument throws when unboxed.
                String route = vehicleId > 0 ? "advanced?vehicleId=" + vehicleId : "advanced";
                NavController controller = this.navController;
                NavController.navigate(controller, route, null, 6);
                return Unit.INSTANCE;
            case 3:
                // Action 4 and every action above 5 go to the same customers_vehicle/ prefix.
                NavController.navigate(this.navController, Strings.concat("customers_detail/", (Long) arg), null, 6);
                return Unit.INSTANCE;
            case 4:
                NavController.navigate(this.navController, Strings.concat("customers_vehicle/", (Long) arg), null, 6);
                return Unit.INSTANCE;
            case 5:
                NavController.navigate(this.navController, Strings.concat("scan/", (Long) arg), null, 6);
                return Unit.INSTANCE;
            default:
                NavController.navigate(this.navController, Strings.concat("customers_vehicle/", (Long) arg), null, 6);
                return Unit.INSTANCE;
        }
    }
}
