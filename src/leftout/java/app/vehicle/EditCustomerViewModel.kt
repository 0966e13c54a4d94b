package app.vehicle

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.SearchApi
import kotlinx.coroutines.launch

class EditCustomerViewModel(
    private val id: Long,
    private val api: SearchApi,
) : ViewModel() {
    /**
     * This is Compose snapshot state, so composables reading [state] recompose on every
     * assignment.
     */
    private val uiState = mutableStateOf(EditCustomerUiState())

    var state: EditCustomerUiState
        get() = uiState.value
        set(value) { uiState.value = value }

    init {
        // Initial load; the edited fields and the baseline start out equal.
        viewModelScope.launch {
            // On failure only the flags change. Fields and baselines keep their equal empty
            // defaults, so hasChanges stays false.
            api.customer(id).fold(onSuccess = { c ->
                state = EditCustomerUiState(
                    loading = false,
                    name = c.name,
                    phone = c.phone,
                    notes = c.notes,
                    baselineName = c.name,
                    baselinePhone = c.phone,
                    baselineNotes = c.notes,
                )
            }, onFailure = {
                state = state.copy(loading = false, loadError = true)
            })
        }
    }
}
