/*
 * An ApiError carrying a vehicle id, an optional customer id, a label and a message.
 */
package app.garage

data class VinInUse(
    val vehicleId: Long,
    val customerId: Long?,
    val otherVehicleLabel: String?,
    val message: String,
) : ApiError()
