package app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.scan.ScanConnector
import app.scan.ScanController
import app.scan.ScanRepository

/**
 * Entry of scan/{vehicleId} (the scan tab opens it as scan/-1; vehicleId is a Long argument of
 * [entry]). The scan tab's screen takes this place.
 */
@Composable
fun AnimatedContentScope.ScanRoute(
    entry: NavBackStackEntry,
    nav: NavHostController,
    scans: ScanRepository,
    scanController: ScanController,
    scanConnector: ScanConnector,
) {
    RoutePlaceholder("scan")
}
