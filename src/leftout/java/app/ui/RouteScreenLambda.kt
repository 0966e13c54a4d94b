/*
 * Renders one navigation destination chosen by the integer kind: 0 is the password-reset screen, 1
 * the emulator bay and any other value the vehicle history. The untyped state and extra fields are
 * cast differently for each kind, so whoever builds the instance must pair each kind with the
 * matching objects. Back and completion actions go through the shared NavHostController, mostly by
 * popping the back stack.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.auth.CustomerFlow
import app.auth.ResetPasswordViewModel
import app.auth.screens.PasswordResetScreen
import app.auth.screens.VehicleHistoryRoute
import app.bay.EmulatorBayScreen
import app.garage.SearchApi
import app.session2.ScanSession
import app.vehicle.ScanViewModel

// The password-reset flow plus the emulator bay and vehicle history routes.
class RouteScreenLambda(
    val state: Any?,
    val navController: NavHostController,
    val extra: Any?,
    val kind: Int,
) {
    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The casts in each branch are unchecked, so a kind paired with other types throws
        // ClassCastException on first composition.
        when (kind) {
            0 -> {
                val flow = extra as CustomerFlow
                val vm = state as ResetPasswordViewModel
                val s = vm.state
                PasswordResetScreen(
                    state = s,
                    onEmail = vm::onEmail,
                    onCode = vm::onCode,
                    onPassword = vm::onPassword,
                    onConfirmation = vm::onConfirmation,
                    onConfirm = vm::submit,
                    onBack = { navController.popBackStack() },
                )
                // Keyed on done, so the effect reruns whenever done changes and pops only when it
                // is true; null or false leaves the screen in place.
                LaunchedEffect(vm.state.done) { if (vm.state.done == true) navController.popBackStack() }
            }

            1 -> {
                // Bundle.getLong gives 0 for a missing key, and null arguments give -1; takeIf
                // turns both into null, so id 42 passes 42 and an absent id passes null.
                val vehicleId = entry.arguments?.getLong("vehicleId") ?: -1L
                Box(Modifier.fillMaxSize()) {
                    EmulatorBayScreen(
                        model = state as ScanSession,
                        api = extra as SearchApi,
                        vehicleId = vehicleId.takeIf { it > 0 },
                        onBack = { navController.popBackStack() },
                    )
                }
            }

            else -> {
                // The roles are swapped compared with kind 1: extra is the bay-opening callback
                // and state is the SearchApi.
                val openBay = extra as (Long) -> Unit
                val model = state as SearchApi
                // With no arguments this branch draws nothing.
                entry.arguments?.let { args ->
                    val vehicleId = args.getLong("vehicleId")
                    // The key includes the id, so in one ViewModelStore vehicle 7 and vehicle 8
                    // get separate instances, and the factory runs only when none exists for that
                    // key.
                    val vm = viewModel<ScanViewModel>(key = "vehicle-history-$vehicleId") {
                        ScanViewModel(model, vehicleId)
                    }
                    // Every callback except onBay just pops the back stack; onBay hands the id to
                    // the caller's callback.
                    VehicleHistoryRoute(
                        vm = vm,
                        onBack = { navController.popBackStack() },
                        onVehicles = { navController.popBackStack() },
                        onGarages = { navController.popBackStack() },
                        onSuggestions = { navController.popBackStack() },
                        onBay = { openBay(vehicleId) },
                    )
                }
            }
        }
    }

    /**
     * Builds the emulator-bay destination as kind 1, with the session as state and the api as
     * extra.
     */
    constructor(session: ScanSession, api: SearchApi, navController: NavHostController) :
        this(session, navController, api, 1)
}
