package app.vehicle

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.PhotoApi
import app.garage.SearchApi
import kotlinx.coroutines.launch

internal class ScanViewModel(
    private val scans: SearchApi,
    private val vehicleId: Long,
    private val repository: PhotoApi?,
) : ViewModel() {
    /**
     * Bumped on every reload, so only the newest reload may write its result to the state.
     */
    private var generation = 0
    private val uiState = mutableStateOf(
        VehicleHistoryUiState(loading = true),
    )
    var state: VehicleHistoryUiState
        get() = uiState.value
        set(value) {
            uiState.value = value
        }
    var page = 1

    init {
        reload()
    }

    fun reload() {
        generation += 1
        val gen = generation
        viewModelScope.launch {
            uiState.value = uiState.value.copy(loading = true, error = null, removeError = null)
            runCatching {
                // With no repository, vehicle and descriptor stay null and only the scans load.
                val vehicle = repository?.vehicle(vehicleId)
                // Joins the make and model, e.g. "Honda" and "Civic" give "Honda Civic"; if both
                // are null, the blank result becomes null.
                val descriptor = listOfNotNull(vehicle?.displayMake(), vehicle?.displayModel())
                    .joinToString(" ").ifBlank { null }
                val remote = scans.scans(vehicleId)
                // A newer reload has started, so this older result is dropped and cannot overwrite
                // the newer one.
                if (gen != generation) return@runCatching
                uiState.value = uiState.value.copy(
                    loading = false,
                    vehicle = vehicle,
                    descriptor = descriptor,
                    error = null,
                    removeError = null,
                    scans = remote,
                )
            }.onFailure { error ->
                if (gen != generation) return@onFailure
                // Falls back to a fixed message when the exception has no message.
                uiState.value = uiState.value.copy(loading = false, vehicle = null, descriptor = null, error = error.message ?: "Could not load vehicle")
            }
        }
    }
}
