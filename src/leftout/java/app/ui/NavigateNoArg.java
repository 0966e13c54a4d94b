/*
 * Argument-free callback that maps action to one navigation step on the stored controller:
 * navigate to a fixed route, pop the back stack, or route with a LinkPicker or PopUpOptions
 * configuration.
 */
package app.ui;

import app.functions.ActionCallback;
import app.nav.NavController;
import kotlin.Unit;

public final class NavigateNoArg implements ActionCallback {
    public final int action;
    public final NavController navController;

    /**
     * The constructor takes the controller first and the action second.
     */
    public NavigateNoArg(NavController navController, int action) {
        this.action = action;
        this.navController = navController;
    }

    @Override // app.functions.ActionCallback
    public final Object invoke() {
        // Actions 1, 3, 5 and 7 through 13 all just pop the back stack; action 17 and above, and
        // any negative action, reach default and open settings_about.
        switch (this.action) {
            case 0:
                NavController.navigate(this.navController, "reset", null, 6);
                return Unit.INSTANCE;
            case 1:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 2:
                NavController controller = this.navController;
                // Action 2 goes to main through controller.route with a LinkPicker made from 18,
                // not through navigate.
                LinkPicker cfg = new LinkPicker(18);
                controller.route("main", cfg);
                return Unit.INSTANCE;
            case 3:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 4:
                NavController.navigate(this.navController, "advanced", null, 6);
                return Unit.INSTANCE;
            case 5:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 6:
                NavController.navigate(this.navController, "customers_add", null, 6);
                return Unit.INSTANCE;
            case 7:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 8:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 9:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 10:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 11:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 12:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 13:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 14:
                String customersRoute = "customers_home";
                NavController homeController = this.navController;
                // Customers home and settings home (14 and 16) build PopUpOptions with true as the
                // second argument, while the scan route in 15 uses false; the first argument is 0
                // in all three.
                PopUpOptions customersOptions = new PopUpOptions(0, true);
                homeController.route(customersRoute, customersOptions);
                return Unit.INSTANCE;
            case 15:
                // This scan route always carries -1 as its id, unlike NavigateCallback, which
                // appends its stored id.
                String scanRoute = "scan/-1";
                PopUpOptions scanOptions = new PopUpOptions(0, false);
                this.navController.route(scanRoute, scanOptions);
                return Unit.INSTANCE;
            case 16:
                String settingsRoute = "settings_home";
                NavController settingsController = this.navController;
                PopUpOptions settingsOptions = new PopUpOptions(0, true);
                settingsController.route(settingsRoute, settingsOptions);
                return Unit.INSTANCE;
            default:
                NavController.navigate(this.navController, "settings_about", null, 6);
                return Unit.INSTANCE;
        }
    }
}
