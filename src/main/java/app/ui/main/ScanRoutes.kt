/*
 * Builds the scan tab's VehicleRoute once per set of inputs and draws it for the back-stack entry.
 * The readers the phone knows are looked up once and handed to the route, and the route's clear
 * action navigates to Advanced.
 */
package app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.scan.ScanConnector
import app.scan.ScanController
import app.scan.ScanRepository
import app.scan2.pairedOrKnownReaders
import app.ui.VehicleRoute
import net.mivalin.elmbridge.data.sync.ScanQueueGraph

/**
 * Entry of scan/{vehicleId} (the scan tab opens it as scan/-1; vehicleId is a Long argument of
 * [entry]): the scan screen, saving through the app's upload queue, with the readers the phone
 * knows; "clear" on a result opens Advanced.
 */
@Composable
fun AnimatedContentScope.ScanRoute(
    entry: NavBackStackEntry,
    nav: NavHostController,
    scans: ScanRepository,
    scanController: ScanController,
    scanConnector: ScanConnector,
) {
    // Remembered without keys, so the reader list is read once and readers paired later are not
    // picked up while this stays composed.
    val readers = remember { pairedOrKnownReaders() }
    val route = remember(nav, scans, scanController, scanConnector, entry) {
        // A vehicle's own scan opens Advanced for that vehicle.
        val vehicleId = entry.arguments?.getLong("vehicleId")?.takeIf { it > 0 }
        VehicleRoute(nav, scans, ScanQueueGraph.saver(), scanController, scanConnector, readers) {
            nav.navigate(if (vehicleId != null) "advanced?vehicleId=$vehicleId" else "advanced")
        }
    }
    route(this, entry)
}
