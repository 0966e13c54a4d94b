package app.vehicle

import app.garage.CustomerRow

// for Customers screen
data class CustomersUiState(
    val query: String,
    val rows: List<CustomerRow>,
    val loading: Boolean,
    val loadingMore: Boolean,
    val refreshing: Boolean,
    val error: Boolean,
    val hasMore: Boolean,
    val total: Int,
) {
    /** The loaded rows under the name the list's footer reads. */
    val customers: List<CustomerRow> get() = rows
}
