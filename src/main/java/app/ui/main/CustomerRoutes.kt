/*
 * Sends one customer-area route to its screen, chosen by the text before the route's first slash,
 * after making sure the shared customers model has a cache repository. List, add and detail go to
 * NavGraphRoutes with an index, the two edit routes go to EditRouteContent, and the vehicle pages
 * build their screens with callbacks that navigate onward.
 */
package app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.auth.screens.VehicleHistoryRoute
import app.customers.CustomersModel
import app.data.Garage
import app.garage.ApiMapper
import app.scan.BluetoothReaderChecker
import app.scan.ScanPrefs
import app.session2.ScanSession
import app.ui.AddVehicleScreen
import app.ui.EditRouteContent
import app.ui.IdNavAction
import app.ui.NavAction
import app.ui.NavArgAction
import app.ui.NavGraphRoutes
import app.vehicle.ScanViewModel
import app.vehicle.VinRepository
import net.mivalin.elmbridge.data.sync.CacheRepository

/**
 * Entry of the customer and vehicle routes (customersGraph): customers_home, customers_add,
 * customers_detail/{customerId}, customers_edit/{id}, customers_vehicle/{vehicleId},
 * customers_vehicle_add/{customerId}, customers_vehicle_edit/{vehicleId}; the id is a Long
 * argument of [entry]. [model] gets the app's customer cache the first time a route shows.
 */
@Composable
fun AnimatedContentScope.CustomerRoute(
    route: String,
    entry: NavBackStackEntry,
    nav: NavHostController,
    model: CustomersModel,
    garage: Garage,
    scanSession: ScanSession,
) {
    val context = LocalContext.current
    // Keyed on the model and checked for null, so the cache repository is created once and then
    // reused by every route that shares the model.
    remember(model) {
        if (model.cache == null) model.cache = CacheRepository(VinRepository.cacheDb(context), model.api, ApiMapper.api())
    }
    // customersGraph passes the full pattern, so customers_detail/{customerId} matches as
    // customers_detail; a prefix not listed here draws nothing.
    when (route.substringBefore('/')) {
        "customers_home" -> NavGraphRoutes(model, nav, 0)(this, entry)
        "customers_add" -> NavGraphRoutes(model, nav, 1)(this, entry)
        "customers_detail" -> NavGraphRoutes(model, nav, 2)(this, entry)
        "customers_edit" -> EditRouteContent(garage, nav, 1)(this, entry)
        "customers_vehicle_edit" -> EditRouteContent(garage, nav, 0)(this, entry)
        "customers_vehicle_add" -> {
            // Remembered on model and nav, so the screen object with its prefs and Bluetooth
            // checker is not rebuilt on every recomposition.
            val content = remember(model, nav) {
                AddVehicleScreen(ScanPrefs(context), BluetoothReaderChecker(context), model, nav)
            }
            content(entry)
        }
        "customers_vehicle" -> {
            // Without an arguments bundle the route returns early and draws nothing.
            val vehicleId = entry.arguments?.getLong("vehicleId") ?: return
            // One view model per vehicle in this entry's store.
            val vm = viewModel(key = "vehicle-history-$vehicleId") { ScanViewModel(garage, vehicleId, ApiMapper.api()) }
            VehicleHistoryRoute(
                viewModel = vm,
                onBack = remember(nav) { NavAction(nav, 12) },
                onScan = { NavArgAction(nav, 5)(vehicleId) },
                onAddPlate = remember(nav, vehicleId) { IdNavAction(1, vehicleId, nav) },
                onSignOut = null,
                onSecondaryAction = { nav.navigate(if (vehicleId > 0) "advanced?vehicleId=$vehicleId" else "advanced") },
                onEdit = remember(nav, vehicleId) { IdNavAction(2, vehicleId, nav) },
            )
        }
    }
}
