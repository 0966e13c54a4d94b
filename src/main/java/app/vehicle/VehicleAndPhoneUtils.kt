package app.vehicle

import android.content.Intent
import android.net.Uri
import app.garage.CustomerVehicle

/** Converts Persian and Arabic-Indic digits to ASCII digits. */
fun normalizeDigits(value: String): String =
    buildString(value.length) {
        // Both digit ranges are contiguous, so each digit maps by offset from its zero, e.g. '۵'
        // becomes '5'. Output length equals input length.
        for (ch in value) {
            append(
                when (ch) {
                    in '۰'..'۹' -> (ch - '۰' + '0'.code).toChar()
                    in '٠'..'٩' -> (ch - '٠' + '0'.code).toChar()
                    else -> ch
                },
            )
        }
    }

/**
 * Loose phone check: optional leading `+`, then digits with optional `-` or spaces, at most
 * 20 characters and 7 to 15 digits. Returns the normalized number (trimmed, Persian/Arabic
 * digits folded to ASCII), an empty string when blank, or null when invalid.
 */
fun validatePhone(raw: String): String? {
    val normalized = normalizeDigits(raw).trim()
    if (normalized.isEmpty()) return ""
    // The 20-character limit counts separators. For example, "+98 912 345 6789" is 16 characters
    // with 12 digits and is accepted.
    if (normalized.length > 20 || !phonePattern.matches(normalized)) return null
    val digits = normalized.count { it in '0'..'9' }
    return if (digits in 7..15) normalized else null
}

/**
 * A digit must come first after the optional '+', so a leading space or hyphen is rejected.
 */
private val phonePattern = Regex("^\\+?[0-9][0-9 \\-]*$")

/** Keeps only digits and '+'. */
private fun extractPhoneChars(s: String): String = buildString { for (c in s) if (c.isDigit() || c == '+') append(c) }

/** Intent that opens the user's SMS composer to the given number. */
fun smsIntent(phone: String): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("sms:${extractPhoneChars(phone)}")).addFlags(
    Intent.FLAG_ACTIVITY_NEW_TASK,
)

/** Human-readable label for a customer vehicle. */
fun describeVehicle(vehicle: CustomerVehicle): String {
    // A non-blank nickname always wins over the other fields.
    vehicle.nickname.takeIf { it.isNotBlank() }?.let { return it }
    val baseFromFields =
        listOfNotNull(
            vehicle.modelYear?.takeIf { it > 0 }?.toString(),
            vehicle.make.takeIf { it.isNotBlank() },
            vehicle.model.takeIf { it.isNotBlank() },
        ).joinToString(" ")
    // Falls back to the VIN, or to an empty string when there is no VIN.
    return baseFromFields.ifBlank { vehicle.vin.orEmpty() }
}

/** The phone and vehicle helpers as one object, under the names their callers use. */
object VehicleAndPhoneUtils {
    fun normalizeDigits(value: String): String = app.vehicle.normalizeDigits(value)

    fun validatePhone(raw: String): String? = app.vehicle.validatePhone(raw)

    /** The number to dial: the checked number, or the digits and '+' of what was typed. */
    fun normalizePhone(raw: String): String = app.vehicle.validatePhone(raw) ?: extractPhoneChars(raw)

    fun describeVehicle(vehicle: CustomerVehicle): String = app.vehicle.describeVehicle(vehicle)
}
