package app.garage

/**
 * Only message and fields are required. Every other property may be null.
 */
data class ErrorBody(
    val code: String?,
    val message: String,
    val fields: Map<String, String>,
    val vehicleId: Long?,
    val customerId: Long?,
    val otherVehicleLabel: String?,
)
