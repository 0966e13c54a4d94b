/*
 * Describes one vehicle of a customer; vin, modelYear and lastScan may each be null.
 */
package app.garage

data class CustomerVehicle(
    val id: Long,
    val vin: String?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
    val modelYear: Int?,
    val lastScan: LastScan?,
)
