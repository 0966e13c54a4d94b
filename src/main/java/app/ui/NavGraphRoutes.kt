/*
 * Renders one navigation destination per instance. Each branch builds its view model through a
 * remembered factory, wraps navigation callbacks in remembered action objects, and hands both to a
 * screen composable. Effects link state back to navigation: the add form reacts to a saved
 * customer id, and the detail screen reacts to a vehicle id stored in its back stack entry's saved
 * state handle.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import app.auth.screens.CustomerScreen
import app.auth.screens.CustomersScreen
import app.vehicle.AddCustomerForm
import app.vehicle.AddCustomerViewModel
import app.vehicle.CustomerEditViewModel
import app.vehicle.CustomerListViewModel
import app.vehicle.VehicleRepository
import androidx.navigation.NavBackStackEntry as BackStackEntry
import androidx.navigation.NavController

/** Navigation destinations; [variant] selects the customer list, the add-customer form or the customer detail. */
class NavGraphRoutes(
    private val repository: VehicleRepository,
    private val navController: NavController,
    private val variant: Int,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: BackStackEntry) {
        when (variant) {
            0 -> {
                // Remembering the factory keyed on the repository keeps one instance across
                // recompositions. viewModel only runs the initializer when no list view model
                // exists yet for the current owner.
                val factory = remember(repository) { RepositoryViewModelFactory(repository, 0) }
                val listViewModel: CustomerListViewModel = viewModel { factory(this) as CustomerListViewModel }
                // Callbacks are remembered per navController, so the screen gets the same objects
                // on each recomposition instead of new ones.
                val onNavigate = remember(navController) { NavAction(navController, 6) }
                val onOpenItem = remember(navController) { NavArgAction(navController, 3) }
                val onEditItem = remember(navController) { NavArgAction(navController, 4) }
                CustomersScreen(listViewModel, onNavigate, onOpenItem, onEditItem)
            }
            1 -> {
                val factory = remember(repository) { RepositoryViewModelFactory(repository, 1) }
                val addViewModel: AddCustomerViewModel = viewModel { factory(this) as AddCustomerViewModel }
                val state = addViewModel.uiState
                val onBack = remember(navController) { NavAction(navController, 11) }
                AddCustomerForm(
                    state,
                    addViewModel::onName,
                    addViewModel::onPhone,
                    addViewModel::onEmail,
                    addViewModel::onNotes,
                    addViewModel::onConsent,
                    onBack,
                    addViewModel::save,
                )
                // The saved id is the effect's only key, so the effect runs on first composition
                // and again each time save changes the id. savedEffect receives the view model and
                // navController.
                val savedCustomerId = addViewModel.uiState.savedCustomerId
                val savedEffect = remember(addViewModel, navController) {
                    ViewModelNavEffect(addViewModel, navController, 2)
                }
                LaunchedEffect(savedCustomerId, savedEffect)
            }
            else -> {
                // If the entry has no arguments, this destination composes nothing.
                val arguments = entry.arguments
                if (arguments != null) {
                    // Bundle.getLong returns 0 when the key is absent.
                    val customerId = arguments.getLong("customerId")
                    val factory = remember(repository, customerId) { IdRepositoryFactory(2, customerId, repository) }
                    val detailViewModel: CustomerEditViewModel =
                        viewModel(key = "customer-$customerId") { factory(this) as CustomerEditViewModel }
                    // Another destination can write a vehicle id into this entry's saved state,
                    // and the value is 0L until one is written.
                    val openPlateVehicleId = entry.savedStateHandle
                        .getStateFlow("openPlateVehicleId", 0L)
                        .collectAsState()
                    val openPlateId = openPlateVehicleId.value
                    val entryEffect = remember(openPlateVehicleId, detailViewModel, entry) {
                        EntryStateEffect(detailViewModel, entry, openPlateVehicleId, 2)
                    }
                    // Keyed on the collected value, the effect restarts whenever a new id arrives.
                    // entryEffect holds the view model, the entry and the state object itself.
                    LaunchedEffect(openPlateId, entryEffect)
                    val onBack = remember(navController) { NavAction(navController, 12) }
                    val onOpenVehicle = remember(navController) { NavArgAction(navController, 5) }
                    // These two actions capture the customer id, so they are remembered per id as
                    // well as per navController.
                    val onAddVehicle = remember(navController, customerId) { IdNavAction(3, customerId, navController) }
                    val onEditItem = remember(navController) { NavArgAction(navController, 6) }
                    val onEditCustomer = remember(navController, customerId) { IdNavAction(4, customerId, navController) }
                    CustomerScreen(detailViewModel, onBack, onOpenVehicle, onAddVehicle, onEditItem, onEditCustomer)
                }
            }
        }
    }
}
