/*
 * Shows the scan tab for an optional vehicle taken from the back stack entry, building its
 * callbacks from the NavController and the application context. onRunTest exists only when a
 * vehicle id is present, and it pops the back stack. The connect and car-selection callbacks are
 * DispatchLambda instances remembered on the values they capture.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.scan.BluetoothReaderChecker
import app.scan.JobQueue
import app.scan.ScanPrefs
import app.scan.ScanRepository
import app.scan.TransportCoroutine
import app.scan.ReaderChoice
import app.scan.ScanCar
import app.scan2.ScanScreen as showScanTab
import net.mivalin.elmbridge.BridgeApp

class VehicleRoute(
    private val navController: NavController,
    private val loadVehicle: ScanRepository,
    private val vehicleSaver: JobQueue,
    private val customerSaver: ScanPrefs,
    private val onBack: BluetoothReaderChecker,
    private val screens: List<ReaderChoice>,
    private val onAction: () -> Unit
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing or non-positive id means no vehicle is selected
        val vehicleId = entry.arguments?.getLong("vehicleId")
            ?.takeIf { it > 0 }
        // This is null when the application is not a BridgeApp; the null is passed on to
        // DispatchLambda rather than stopping the screen.
        val context = LocalContext.current.applicationContext as? BridgeApp

        val onRunTest = vehicleId?.let {
            remember(navController) {
                { navController.popBackStack(); Unit }
            }
        }

        // The connect callback is rebuilt only when the context or vehicle id changes.
        val onConnect = remember(context, vehicleId) {
            DispatchLambda(context, 2, vehicleId)
        }
        val onScanTap = TransportCoroutine(
            onConnect
        )

        val onSelectCar = remember(vehicleId, navController) {
            DispatchLambda(vehicleId, 3, navController)
        }

        // Arguments are positional, so their order must match the scan screen's parameters.
        showScanTab(
            vehicleId,
            onRunTest,
            loadVehicle,
            vehicleSaver,
            customerSaver,
            onBack,
            screens,
            onScanTap,
            { car: ScanCar -> onSelectCar(car) },
            onAction
        )
    }
}
