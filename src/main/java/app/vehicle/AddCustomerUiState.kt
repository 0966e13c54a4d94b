package app.vehicle

/**
 * Form state of the add-customer screen; createdId may be null.
 */
data class AddCustomerUiState(
    val name: String,
    val phone: String,
    val email: String,
    val notes: String,
    val consent: Boolean,
    val saving: Boolean,
    val fieldErrors: Map<String, String>,
    val offline: Boolean,
    val createdId: Long?,
    val addVehicle: Boolean,
)
