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
)
