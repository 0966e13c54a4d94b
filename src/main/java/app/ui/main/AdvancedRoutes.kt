/*
 * Reads the vehicle id argument and shows the emulator bay full-screen, passing a vehicle only
 * when the id is positive; back pops the stack.
 */
package app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.bay.EmulatorBayScreen
import app.data.Garage
import app.session2.ScanSession

/**
 * Entry of advanced?vehicleId={vehicleId} ("advanced" alone gives vehicleId -1): the bay over the
 * session [scanSession], for the vehicle when the id is positive.
 */
@Composable
fun AnimatedContentScope.AdvancedRoute(
    entry: NavBackStackEntry,
    nav: NavHostController,
    scanSession: ScanSession,
    garage: Garage,
) {
    // The -1 fallback covers only a missing arguments bundle; the takeIf below drops any id that
    // is not positive.
    val vehicleId = entry.arguments?.getLong("vehicleId") ?: -1L
    Box(Modifier.fillMaxSize()) {
        // For example, advanced?vehicleId=7 passes 7, while -1 or 0 become null and the bay opens
        // with no vehicle.
        EmulatorBayScreen(model = scanSession, api = garage, vehicleId = vehicleId.takeIf { it > 0 }, onBack = { nav.popBackStack() })
    }
}
