package app.auth.screens

import net.mivalin.elmbridge.obd.cleanVin
import net.mivalin.elmbridge.obd.checkDigitValue
import app.vehicle.VinError

fun normalizeVin(raw: String): String = raw.trim().cleanVin()

fun validateVin(raw: String): VinError? {
    val vin = normalizeVin(raw)
    // An empty VIN counts as valid, so the field may be left blank.
    if (vin.isEmpty()) return null
    if (vin.length != 17) return VinError.Length
    // The allowed set has no I, O or Q.
    if (vin.any { it !in "ABCDEFGHJKLMNPRSTUVWXYZ0123456789" }) return VinError.Character
    val expectedCheck = vin.checkDigitValue()
    // Index 8 is the ninth character, which must equal the computed check digit.
    if (vin[8].toString() != expectedCheck) return VinError.CheckDigit
    return null
}

fun isYearInvalid(
    currentYear: Int,
    raw: String,
): Boolean {
    val digits = raw.trim()
    if (digits.isEmpty()) return false
    if (digits.length != 4 || digits.any { !it.isDigit() }) return true
    val year = digits.toInt()
    // The range allows next year's model, through currentYear + 1.
    return year !in 1950..(currentYear + 1)
}
