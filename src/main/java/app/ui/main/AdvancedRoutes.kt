package app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.data.Garage
import app.session2.ScanSession

/**
 * Entry of advanced?vehicleId={vehicleId} ("advanced" alone gives vehicleId -1), over the bay
 * session [scanSession]. The Advanced hub takes this place.
 */
@Composable
fun AnimatedContentScope.AdvancedRoute(
    entry: NavBackStackEntry,
    nav: NavHostController,
    scanSession: ScanSession,
    garage: Garage,
) {
    RoutePlaceholder("advanced")
}
