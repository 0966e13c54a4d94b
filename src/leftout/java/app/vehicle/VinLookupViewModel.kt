package app.vehicle

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.SearchApi
import app.advanced.ObdLists
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.obd.VinTables

/**
 * Manual VIN entry, decode and save logic.
 */
class VinLookupViewModel(
    val api: SearchApi,
    val scanId: Long,
    val year: Int,
) : ViewModel() {

    val wmiTable: Map<String, String> = VinTables.wmi

    val uiState: MutableState<EditVehicleUiState> = mutableStateOf(
        EditVehicleUiState(
            yearChoices = ObdLists.yearOptions(year),
        ),
    )

    init {
        // A VIN already stored for this scan replaces the vin field when it arrives; null leaves
        // the form untouched.
        viewModelScope.launch {
            val vin = api.scanVin(scanId)
            if (vin != null) {
                state = state.copy(vin = vin)
            }
        }
    }

    var state: EditVehicleUiState
        get() = uiState.value
        set(value) {
            uiState.value = value
        }
}
