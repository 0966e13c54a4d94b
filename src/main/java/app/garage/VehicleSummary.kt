/*
 * Immutable vehicle record; vin is the only nullable field.
 */
package app.garage

data class VehicleSummary(
    val id: Long,
    val vin: String?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
)
