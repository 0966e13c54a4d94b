/*
 * Normalizes VIN text and checks VIN and model-year input. An empty field yields null or false, so
 * blank input counts as valid. The object re-exposes the same functions under several more names.
 */
package app.auth.screens

import net.mivalin.elmbridge.obd.cleanVin
import net.mivalin.elmbridge.obd.checkDigitValue
import app.vehicle.VinError

fun normalizeVin(raw: String): String = cleanVin(raw.trim())

fun validateVin(raw: String): VinError? {
    val vin = normalizeVin(raw)
    // The checks run in order: length, then allowed characters (no I, O or Q), then the check
    // digit. That order means vin[8] and checkDigitValue only ever see 17 allowed characters.
    if (vin.isEmpty()) return null
    if (vin.length != 17) return VinError.Length
    if (vin.any { it !in "ABCDEFGHJKLMNPRSTUVWXYZ0123456789" }) return VinError.Character
    val expectedCheck = checkDigitValue(vin)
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
    // Only exactly four digits from 1950 to currentYear + 1 inclusive pass.
    return year !in 1950..(currentYear + 1)
}

/**
 * The same rules as one object, under the names their callers use: the vehicle forms
 * (normalize, validate), the camera's VIN finder (findError) and the field handlers.
 */
object VinValidation {
    /**
     * The full qualification makes these calls reach the top-level functions instead of recursing
     * into the same-named members.
     */
    fun normalizeVin(raw: String): String = app.auth.screens.normalizeVin(raw)

    fun normalize(raw: String): String = app.auth.screens.normalizeVin(raw)

    fun validate(raw: String): VinError? = validateVin(raw)

    fun findError(raw: String): VinError? = validateVin(raw)

    fun isYearInvalid(currentYear: Int, raw: String): Boolean = app.auth.screens.isYearInvalid(currentYear, raw)
}
