package app.vehicle

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.ApiMapper
import app.garage.Err
import app.garage.PhotoApi
import app.garage.SearchApi
import app.garage.Success
import kotlinx.coroutines.launch

/**
 * The vehicle page: the vehicle's heading, its scans page by page, and the detail of the scan
 * opened.
 */
class ScanViewModel(
    private val scans: SearchApi,
    internal val vehicleId: Long,
    private val repository: PhotoApi?,
) : ViewModel() {
    constructor(scans: SearchApi, vehicleId: Long) : this(scans, vehicleId, null)

    /**
     * Bumped on every reload, so only the newest reload may write its result to the state.
     */
    internal var gen = 0
    private val stateHolder = mutableStateOf(
        VehicleHistoryUiState(loading = true),
    )
    var state: VehicleHistoryUiState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }
    var page = 1

    /** The scans' API; without one of its own, the app's. */
    internal val api: PhotoApi get() = repository ?: ApiMapper.api()

    /** The state under the name the screen reads. */
    val uiState: VehicleHistoryUiState get() = state

    init {
        reload()
    }

    fun load() = reload()

    /** The heading and the first page of scans; a failure keeps what is shown and flags the error. */
    fun reload() {
        val myGen = ++gen
        viewModelScope.launch {
            state = state.copy(loading = true, error = false)
            val vehicle = scans.fetchVehicle(vehicleId)
            val history = api.history(vehicleId, 1, 25)
            // A newer reload has started, so this older result is dropped and cannot overwrite
            // the newer one.
            if (myGen != gen) return@launch
            val heading = (vehicle as? Success)?.value?.let { v ->
                val title = v.nickname.ifBlank {
                    listOfNotNull(v.modelYear?.takeIf { it > 0 }?.toString(), v.make.ifBlank { null }, v.model.ifBlank { null })
                        .joinToString(" ")
                }
                VehicleHeading(v.id, title, v.plate, v.vin)
            }
            state = when (history) {
                is Success -> {
                    page = 1
                    state.copy(
                        loading = false,
                        error = vehicle is Err,
                        vehicle = heading ?: state.vehicle,
                        scans = history.value.items,
                        hasMore = history.value.meta.hasMore,
                    )
                }
                is Err -> state.copy(loading = false, error = true, vehicle = heading ?: state.vehicle)
            }
        }
    }

    /** The next page of scans, unless one is loading or there is none. */
    fun loadMore() {
        if (state.loadingMore || !state.hasMore) return
        state = state.copy(loadingMore = true)
        loadMoreHistory(page + 1, gen)
    }

    /**
     * Opens one scan. The old detail is cleared and loading is set first, so the previous detail is
     * never shown for the new id.
     */
    fun openScan(scanId: Long) {
        state = state.copy(selectedId = scanId, detail = null, detailLoading = true, detailError = false)
        viewModelScope.launch {
            val result = api.scan(scanId)
            // A scan closed or replaced meanwhile keeps the newer choice.
            if (state.selectedId != scanId) return@launch
            state = when (result) {
                is Success -> state.copy(detail = result.value, detailLoading = false, detailError = false)
                is Err -> state.copy(detailLoading = false, detailError = true)
            }
        }
    }

    fun closeDetail() {
        state = state.copy(selectedId = null, detail = null, detailLoading = false, detailError = false)
    }
}
