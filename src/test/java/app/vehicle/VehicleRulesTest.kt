/*
 * Plain JVM tests of the checks behind the customer and vehicle forms. validatePhone returns the
 * cleaned number, an empty string for blank input and null when it rejects. validateVin returns
 * null for a valid or blank VIN and a VinError otherwise. validationErrors maps field names to
 * error keys.
 */
package app.vehicle

import app.auth.screens.isYearInvalid
import app.auth.screens.validateVin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the customer and vehicle forms check before anything is sent. */
class VehicleRulesTest {
    @Test
    fun phonesAreCheckedLooselyWithArabicDigitsFolded() {
        // Arabic-Indic digits fold to ASCII and the outer spaces are trimmed.
        assertEquals("0551234567", validatePhone(" ٠٥٥١٢٣٤٥٦٧ "))
        // Spaces, dashes and a leading plus are kept as typed.
        assertEquals("+966 50 123-4567", validatePhone("+966 50 123-4567"))
        assertEquals("", validatePhone("  "))
        assertNull("six digits", validatePhone("123456"))
        assertNull("sixteen digits", validatePhone("1234567890123456"))
        assertNull("a separator first", validatePhone("-1234567"))
        assertNull("letters", validatePhone("055 CALL ME"))
    }

    @Test
    fun vinsNeedSeventeenVinCharactersAndTheRightCheckDigit() {
        // Lower case passes, so letters are compared regardless of case.
        assertNull(validateVin("4t1bf1fk0cu123456"))
        assertNull("blank is allowed", validateVin(""))
        assertEquals(VinError.Length, validateVin("4T1BF1FK0CU12345"))
        // The length is right, but the last character is the letter O.
        assertEquals(VinError.Character, validateVin("4T1BF1FK0CU12345O"))
        // This matches the valid VIN except the ninth character, the check digit, which changes
        // from 0 to 1.
        assertEquals(VinError.CheckDigit, validateVin("4T1BF1FK1CU123456"))
        // With 2025 as the first argument, 2026 passes and 2027 fails, so at most one year beyond
        // it is accepted. 1949 is below the lowest year allowed.
        assertTrue(isYearInvalid(2025, "2027"))
        assertFalse(isYearInvalid(2025, "2026"))
        assertTrue(isYearInvalid(2025, "1949"))
    }

    @Test
    fun theVehicleDetailsAreCheckedFieldByField() {
        val extras = VehicleExtras()
        // Arabic digits, spaced Arabic letters and a mileage with an Arabic thousands separator
        // are all accepted.
        extras.plateNumber("١٢٣٤")
        extras.plateLetters("أ ب ح")
        extras.mileage("1٬234")
        assertEquals(emptyMap<String, String>(), validationErrors(extras))
        // plateText joins the number and the letters with one space, dropping the spaces between
        // letters.
        assertEquals("1234 أبح", plateText(extras))

        extras.plateNumber("123456")
        extras.plateLetters("ABCD")
        extras.colour("Other")
        extras.otherColour("x".repeat(31))
        extras.mileage("2,000,001")
        // Six plate digits, four plate letters, a 31-character colour and a mileage over two
        // million each give an error keyed by field.
        assertEquals(
            mapOf(
                "plate_number" to "invalid_plate",
                "plate_letters" to "invalid_plate",
                "colour" to "colour_invalid",
                "mileage_km" to "mileage_invalid",
            ),
            validationErrors(extras),
        )
    }
}
