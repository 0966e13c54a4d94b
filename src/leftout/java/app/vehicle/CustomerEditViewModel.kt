package app.vehicle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Holds the screen state for one customer and starts loading it when created. */
class CustomerEditViewModel(
    private val repository: VehicleRepository,
    private val customerId: Long,
) : ViewModel() {

    var uiState by mutableStateOf(CustomerUiState(true, false, null, null, "", false, false))
        private set

    /**
     * Runs once per ViewModel instance, so a configuration change that keeps the ViewModel does
     * not start another load.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch { repository.getCustomerDetail(customerId) }
    }
}
