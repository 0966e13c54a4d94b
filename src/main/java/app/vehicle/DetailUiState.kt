package app.vehicle

import app.garage.CustomerDetail

/**
 * customer and plateVehicleId may be null; consumers must handle both.
 */
data class DetailUiState(
    val loading: Boolean,
    val error: Boolean,
    val customer: CustomerDetail?,
    val plateVehicleId: Long?,
    val plateDraft: String,
    val plateSaving: Boolean,
    val plateError: Boolean,
) {
    // The plate editor's flags under the names the customer screen reads.
    val isSaving: Boolean get() = plateSaving
    val isOffline: Boolean get() = plateError
}
