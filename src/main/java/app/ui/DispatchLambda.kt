/*
 * Both scan-route callbacks live in one function type, and the integer kind picks the body on
 * every call. The captured first and second values, and the argument, are cast for that kind only
 * when the callback is invoked, so a value of the wrong type fails there with a
 * ClassCastException.
 */
package app.ui

import androidx.navigation.NavController
import app.scan.ScanCar
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.ScanPlanFactory
import net.mivalin.elmbridge.obd.runReadScan

/**
 * The scan route's callbacks, as [VehicleRoute] builds them; [kind] picks the body.
 * 2: the read over an open reader link ([first] the app, [second] the vehicle id): the plan from
 * the app's store, then the read scan. 3: a car's result is done ([first] the vehicle id the tab
 * was opened for, [second] the NavController): back to that vehicle, or on to the picked car's page.
 */
class DispatchLambda(private val first: Any?, private val kind: Int, private val second: Any?) : (Any?) -> Any? {
    /**
     * Any kind other than 2 takes the navigation branch.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        2 -> {
            // Without the app's store the read runs with no plan: every mode, no signal pack.
            val store = (first as BridgeApp?)?.store
            runReadScan(arg as ElmTransport, plan = store?.let(ScanPlanFactory::forStore))
        }
        else -> {
            val nav = second as NavController
            // A non-null first means the tab was opened for a vehicle, so the callback just pops
            // back to it. Otherwise a picked car with id 42 opens customers_vehicle/42.
            if (first != null) nav.popBackStack() else nav.navigate("customers_vehicle/${(arg as ScanCar).id}")
            Unit
        }
    }
}
