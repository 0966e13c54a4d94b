/*
 * Fetches a following page in the view model's scope and appends it to the list already shown, for
 * the customer list and for a vehicle's scan history. Each call carries the generation that was
 * current when the request began. Only a response whose generation still matches advances the page
 * and merges its items. A stale response only clears loadingMore, so the footer spinner stops. An
 * error clears loadingMore whatever its generation.
 */
package app.vehicle

import androidx.lifecycle.viewModelScope
import app.garage.Result
import kotlinx.coroutines.launch

// Appends the given page to the list. A response that belongs to an older
// generation only clears the loading-more flag.
internal fun CustomerDetailViewModel.loadNextPage(nextPage: Int, myGen: Int) {
    // viewModelScope cancels the request when the view model is cleared.
    viewModelScope.launch {
        // The query is read when the coroutine runs, not when loadMore was called.
        when (val result = repository.api.loadHistory(state.query, nextPage)) {
            is Result.Success -> {
                if (myGen != gen) {
                    state = state.copy(loadingMore = false)
                } else {
                    // The page advances only on a matching generation. For example, after page 2
                    // arrives, page becomes 2 and the next loadMore asks for 3.
                    page = nextPage
                    val current = state
                    val data = result.value
                    // hasMore and total come from the newest response, so a last page with hasMore
                    // false stops further loadMore calls.
                    state = current.copy(
                        rows = state.rows + data.items,
                        loadingMore = false,
                        error = false,
                        hasMore = data.meta.hasMore,
                        total = data.meta.total,
                    )
                }
            }
            is Result.Error -> state = state.copy(loadingMore = false, error = true)
        }
    }
}

// Appends the given history page (25 entries) and keeps the list sorted.
internal fun CustomerHistoryViewModel.loadMoreHistory(nextPage: Int, myGen: Int) {
    viewModelScope.launch {
        // Pages of 25 entries are requested.
        when (val result = api.history(vehicleId, nextPage, 25)) {
            is Result.Success -> {
                if (myGen != gen) {
                    state = state.copy(loadingMore = false)
                } else {
                    page = nextPage
                    val current = state
                    val data = result.value
                    // The whole merged list is re-sorted, so entries from the new page can land
                    // among those already shown. loading is also cleared here.
                    state = current.copy(
                        loading = false,
                        scans = (state.scans + data.items).sortedWith(HistoryComparator(1)),
                        hasMore = data.meta.hasMore,
                        loadingMore = false,
                    )
                }
            }
            is Result.Error -> state = state.copy(loadingMore = false)
        }
    }
}
