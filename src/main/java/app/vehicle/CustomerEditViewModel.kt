package app.vehicle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.Err
import app.garage.Success
import kotlinx.coroutines.launch

/** Holds the screen state for one customer and starts loading it when created. */
class CustomerEditViewModel(
    internal val repository: VehicleRepository,
    internal val customerId: Long,
) : ViewModel() {

    var uiState by mutableStateOf(CustomerUiState(true, false, null, null, "", false, false))
        internal set

    /**
     * Runs once per ViewModel instance, so a configuration change that keeps the ViewModel does
     * not start another load.
     */
    init {
        load()
    }

    fun load() {
        // Loading shows only while no customer is held, so a reload keeps the details on screen.
        uiState = uiState.copy(loading = uiState.customer == null, error = false)
        viewModelScope.launch {
            when (val result = repository.getCustomerDetail(customerId)) {
                is Success -> uiState = uiState.copy(loading = false, error = false, customer = result.value)
                // A failed reload keeps the customer shown; only a first load shows the error.
                is Err -> uiState = uiState.copy(loading = false, error = uiState.customer == null)
            }
        }
    }

    /** Opens the plate editor for one vehicle, with an empty draft and no error. */
    fun openPlate(vehicleId: Long) {
        uiState = uiState.copy(plateVehicleId = vehicleId, plateDraft = "", plateError = false)
    }

    fun onPlate(value: String) {
        uiState = uiState.copy(plateDraft = value, plateError = false)
    }

    fun dismissPlate() {
        uiState = uiState.copy(plateVehicleId = null, plateDraft = "", plateError = false)
    }

    /** Saves the draft as the vehicle's plate; a blank draft or a save in flight does nothing. */
    fun savePlate() {
        val vehicleId = uiState.plateVehicleId ?: return
        val plate = uiState.plateDraft.trim()
        if (plate.isEmpty() || uiState.plateSaving) return
        viewModelScope.launch { VehiclePlateUpdate(this@CustomerEditViewModel, vehicleId, plate)() }
    }
}
