package app.garage

/**
 * Only message and errors are required. Every other property may be null.
 */
data class ErrorBody(
    val error: String?,
    val message: String,
    val errors: Map<String, List<String>>,
    val vehicleId: Long?,
    val customerId: Long?,
    val otherVehicleLabel: String?,
)
