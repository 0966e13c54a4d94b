/*
 * Immutable VIN decode result; only year and existingVehicle may be null.
 */
package app.garage

data class VinDecode(
    val vin: String,
    val checkDigitValid: Boolean,
    val source: String,
    val year: Int?,
    val make: String,
    val model: String,
    val manufacturer: String,
    val existingVehicle: ExistingVehicle?,
)
