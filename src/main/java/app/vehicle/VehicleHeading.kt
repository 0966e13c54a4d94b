/*
 * Holds a vehicle's id, heading text, plate and optional VIN.
 */
package app.vehicle

data class VehicleHeading(
    val id: Long,
    val heading: String,
    val plate: String,
    val vin: String?,
)
