package app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.customers.CustomersModel
import app.data.Garage
import app.session2.ScanSession

/**
 * Entry of the customer and vehicle routes (customersGraph): customers_home, customers_add,
 * customers_detail/{customerId}, customers_edit/{id}, customers_vehicle/{vehicleId},
 * customers_vehicle_add/{customerId}, customers_vehicle_edit/{vehicleId}; the id is a Long
 * argument of [entry]. The customers and vehicles screens take this place.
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
    RoutePlaceholder(route.substringBefore('/'))
}
