package app.vehicle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class AddCustomerViewModel(private val repository: VehicleRepository) : ViewModel() {
    /**
     * Starts with an empty form: no consent, nothing saving, no field errors, not offline and no
     * created customer id.
     */
    var state by mutableStateOf(
        AddCustomerUiState(
            name = "",
            phone = "",
            email = "",
            notes = "",
            consent = false,
            saving = false,
            fieldErrors = emptyMap(),
            offline = false,
            createdId = null,
            addVehicle = false,
        )
    )
}
