/*
 * Holds VIN-derived fields; year and checkDigitValid are nullable, so callers must handle absence.
 */
package net.mivalin.elmbridge.obd

data class DecodedVehicle(
    val vin: String,
    val make: String,
    val year: Int?,
    val standard: Boolean,
    val checkDigitValid: Boolean?,
)
