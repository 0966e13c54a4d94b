package app.vehicle

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Waits out the debounce, then reloads the first page unless a newer reload
// has started in the meantime.
internal fun CustomerDetailViewModel.reloadDebounced(myGen: Int) {
    viewModelScope.launch {
        if (debounceMs > 0L) delay(debounceMs)
        // A reload started during the delay bumps gen, so only the latest one fetches.
        if (myGen == gen) {
            state = state.copy(loading = state.rows.isEmpty(), refreshing = false, error = false)
            loadHistoryPage(myGen)
        }
    }
}
