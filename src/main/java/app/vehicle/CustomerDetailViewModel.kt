package app.vehicle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.Result
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CustomerDetailViewModel(
    internal val repository: VehicleRepository,
) : ViewModel() {

    // Delay before a debounced reload; skipped entirely when 0.
    internal val debounceMs: Long = 300L

    var state by mutableStateOf(
        CustomerListUiState(
            query = "",
            rows = emptyList(),
            loading = true,
            loadingMore = false,
            refreshing = false,
            error = false,
            hasMore = false,
            total = 0,
        )
    )
        /**
         * Writable inside the module so the paging and debounce extension functions can update it.
         */
        internal set

    // Last page that was loaded.
    internal var page = 1

    // Generation of the latest reload; responses of older ones are discarded.
    internal var gen: Int = 0

    init {
        // The first page starts loading as soon as the view model is created.
        reload()
    }

    fun reload() {
        // Incrementing before launching marks every earlier in-flight load as stale.
        val myGen = ++gen
        viewModelScope.launch {
            val empty = state.rows.isEmpty()
            // With items already shown, refreshing is set instead of loading so the current list
            // stays visible.
            state = state.copy(loading = empty, refreshing = !empty, error = false)
            loadHistoryPage(myGen)
        }
    }

    // Loads the first page; the result is applied only if no newer reload has started.
    internal suspend fun loadHistoryPage(myGen: Int) {
        val cache = repository.cache
        // The cached customers for the query show while the server answers. Only the flow's first
        // emission is read: the cache alone, before the flow's own request.
        val cached = cache?.customers(state.query)?.first().orEmpty()
        if (myGen == gen && cached.isNotEmpty() && (state.loading || state.rows.isEmpty())) {
            state = state.copy(rows = cached, loading = false)
        }
        when (val result = repository.api.loadHistory(state.query, 1)) {
            is Result.Success -> {
                if (myGen == gen) {
                    // A successful reload always resets paging to the first page.
                    page = 1
                    val current = state
                    val data = result.value
                    state = current.copy(
                        rows = data.items,
                        loading = false,
                        loadingMore = false,
                        refreshing = false,
                        error = false,
                        hasMore = data.meta.hasMore,
                        total = data.meta.total,
                    )
                }
                // The first page goes into the cache for the next time, from a stale reload too.
                cache?.saveCustomers(result.value.items)
            }
            is Result.Error -> {
                // A stale failure is ignored so it cannot flag an error over newer data.
                if (myGen == gen) {
                    state = state.copy(loading = false, loadingMore = false, refreshing = false, error = true)
                    // What the cache held for the query stands in for the page the server didn't give.
                    if (cached.isNotEmpty()) state = state.copy(rows = cached)
                }
            }
        }
    }

    /** Pull-to-refresh, retry and every return to the screen reload the first page. */
    fun refresh() = reload()

    /** A new query reloads the first page after the debounce, tagged with a new generation. */
    fun onQuery(value: String) {
        state = state.copy(query = value)
        reloadDebounced(++gen)
    }

    /** The next page, unless one is loading or there is none. */
    fun loadMore() {
        if (state.loadingMore || !state.hasMore) return
        state = state.copy(loadingMore = true)
        loadNextPage(page + 1, gen)
    }
}
