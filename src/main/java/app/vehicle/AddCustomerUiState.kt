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
    val fieldErrors: Map<String, List<String>>,
    val offline: Boolean,
    val createdId: Long?,
    val addVehicle: Boolean,
) {
    /** The customer the save created, once it has; the screen then leaves. */
    val savedCustomerId: Long? get() = createdId

    /** Whether the screen goes on to add the customer's vehicle rather than to the customer. */
    val addVehicleNext: Boolean get() = addVehicle
}
