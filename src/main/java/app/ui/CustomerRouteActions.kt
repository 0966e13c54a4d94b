/*
 * Supplies the customer and vehicle routes with small function objects. Each one picks its
 * behaviour from an integer kind or selector fixed at construction. Navigation actions move
 * between customer pages, vehicle pages and forms. Factories build the screens' view models, and
 * effects watch view model state and navigate once a save lands. The method refs forward form
 * input to the matching view model method. IdNavAction and EntryStateEffect share the
 * openPlateVehicleId key in a back stack entry's saved state, which hands a vehicle id back to the
 * customer page.
 */
package app.ui

import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.vehicle.AddCustomerViewModel
import app.vehicle.CustomerDetailViewModel
import app.vehicle.CustomerEditViewModel
import app.vehicle.EditCustomerViewModel
import app.vehicle.VehicleRepository
import app.vehicle.VinLookupViewModel
import kotlinx.coroutines.CoroutineScope

// The customer and vehicle routes' actions: navigation, view model factories, effects and the
// form handlers bound to their view models. Each class takes the [kind] its route passes.

/** Navigation without an argument: 6 opens the add-customer form; 11 and 12 go back. */
class NavAction(private val navController: NavController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Any kind other than 6, including 11 and 12, pops the back stack.
            6 -> navController.navigate("customers_add")
            else -> navController.popBackStack()
        }
    }
}

/** Navigation to an id: 3 a customer, 5 the scan tab for a vehicle, 4 and 6 a vehicle's page. */
class NavArgAction(private val navController: NavController, private val kind: Int) : (Long) -> Unit {
    override fun invoke(id: Long) {
        // Any kind other than 3 and 5 opens the vehicle page, so 4 and 6 share that route.
        when (kind) {
            3 -> navController.navigate("customers_detail/$id")
            5 -> navController.navigate("scan/$id")
            else -> navController.navigate("customers_vehicle/$id")
        }
    }
}

/**
 * Navigation from a customer or vehicle of [id]: 1 goes back to the customer and opens the
 * plate editor for the vehicle there, 2 edits the vehicle, 3 adds a vehicle to the customer, 4
 * edits the customer.
 */
class IdNavAction(private val kind: Int, private val id: Long, private val navController: NavController) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> {
                // The id is written into the entry below before the pop, so it is there when that
                // entry becomes current.
                navController.previousBackStackEntry?.savedStateHandle?.set("openPlateVehicleId", id)
                // After this pop, EntryStateEffect on the customer page sees the id and opens the
                // plate editor.
                navController.popBackStack()
            }
            2 -> navController.navigate("customers_vehicle_edit/$id")
            3 -> navController.navigate("customers_vehicle_add/$id")
            else -> navController.navigate("customers_edit/$id")
        }
    }
}

/** Back: 9 from the vehicle form, 13 from the customer form. */
class CapturedLambda(private val navController: NavController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

/** The customer screens' view models from [repository]: 0 the list, 1 the add form. */
class RepositoryViewModelFactory(private val repository: VehicleRepository, private val kind: Int) {
    operator fun invoke(extras: CreationExtras): ViewModel = when (kind) {
        // Kind 0 yields CustomerDetailViewModel; any other kind yields AddCustomerViewModel.
        0 -> CustomerDetailViewModel(repository)
        else -> AddCustomerViewModel(repository)
    }
}

/** A view model for one customer of [id] (kind 2, the customer's page). */
class IdRepositoryFactory(private val kind: Int, private val id: Long, private val repository: VehicleRepository) {
    /**
     * Every kind builds a CustomerEditViewModel for id.
     */
    operator fun invoke(extras: CreationExtras): ViewModel = CustomerEditViewModel(repository, id)
}

/**
 * Once the add-customer form has saved (kind 2), it leaves for the new customer's vehicle form or
 * page, and the form itself goes off the back stack.
 */
class ViewModelNavEffect(
    private val viewModel: AddCustomerViewModel,
    private val navController: NavController,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing happens until the form reports a saved customer id, so the effect can run before
        // the save without navigating.
        val id = viewModel.state.savedCustomerId ?: return
        // addVehicleNext picks the route: true goes to the new customer's vehicle form, false to
        // the customer's page.
        val route = if (viewModel.state.addVehicleNext) "customers_vehicle_add/$id" else "customers_detail/$id"
        navController.navigate(route) {
            // inclusive removes customers_add itself, so going back from the new screen skips the
            // saved form.
            popUpTo("customers_add") { inclusive = true }
        }
    }
}

/**
 * When a vehicle page has sent a vehicle back to the customer's page for its plate (kind 2), the
 * plate editor opens for it, and the request is cleared so it opens once.
 */
class EntryStateEffect(
    private val viewModel: CustomerEditViewModel,
    private val entry: NavBackStackEntry,
    private val openPlateVehicleId: State<Long>,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The value comes from the entry's saved state; 0 or below means no request.
        val vehicleId = openPlateVehicleId.value
        if (vehicleId <= 0L) return
        viewModel.openPlate(vehicleId)
        // Resetting the value to 0 keeps a later run of this effect from reopening the editor for
        // the same vehicle.
        entry.savedStateHandle["openPlateVehicleId"] = 0L
    }
}

/** Once an edit form has saved (1 the vehicle, 3 the customer), it goes back. */
class ConnectionMemory(
    private val viewModel: ViewModel,
    private val navController: NavController,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val saved = when (kind) {
            // The cast must match kind: kind 1 needs a VinLookupViewModel and any other kind an
            // EditCustomerViewModel, or a ClassCastException is thrown.
            1 -> (viewModel as VinLookupViewModel).state.saved
            else -> (viewModel as EditCustomerViewModel).state.saved
        }
        // A non-null saved marks a finished save. Until then the effect leaves the form where it
        // is.
        if (saved != null) navController.popBackStack()
    }
}

/**
 * A form's text handler bound to its view model, picked by [selector]: 11-17 the vehicle form's
 * nickname, make search, make, model, year, VIN and plate; 24-26 the customer form's name, phone
 * and notes.
 */
class PinFormMethodRef(
    arity: Int,
    private val receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val selector: Int,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Selectors 11 to 17 need a VinLookupViewModel receiver and the rest an
        // EditCustomerViewModel. 26 and any unlisted selector go to onNotes.
        when (selector) {
            11 -> (receiver as VinLookupViewModel).onNickname(value)
            12 -> (receiver as VinLookupViewModel).searchMakes(value)
            13 -> (receiver as VinLookupViewModel).onMake(value)
            14 -> (receiver as VinLookupViewModel).onModel(value)
            15 -> (receiver as VinLookupViewModel).onYear(value)
            16 -> (receiver as VinLookupViewModel).onVin(value)
            17 -> (receiver as VinLookupViewModel).onPlate(value)
            24 -> (receiver as EditCustomerViewModel).onName(value)
            25 -> (receiver as EditCustomerViewModel).onPhone(value)
            else -> (receiver as EditCustomerViewModel).onNotes(value)
        }
    }
}

/**
 * A form's action bound to its view model, picked by [switchIndex]: 7-9 the vehicle form's model
 * lookup, save and reload; 10-11 the customer form's save and reload.
 */
class NoArgMethodRef(
    arity: Int,
    private val receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val switchIndex: Int,
) : () -> Unit {
    override fun invoke() {
        // Indexes 7 to 9 need a VinLookupViewModel and the rest an EditCustomerViewModel. 11 and
        // any unlisted index reload the customer form.
        when (switchIndex) {
            7 -> (receiver as VinLookupViewModel).loadModels()
            8 -> (receiver as VinLookupViewModel).save()
            9 -> (receiver as VinLookupViewModel).load()
            10 -> (receiver as EditCustomerViewModel).save()
            else -> (receiver as EditCustomerViewModel).load()
        }
    }
}
