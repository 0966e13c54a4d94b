/*
 * Checks VIN normalization. Lower case is raised and dashes and spaces are dropped. A VIN that
 * uses the North American rule has its ninth-character check digit verified or stamped. Other
 * valid VINs get null rather than false. VINs that are too short or contain O give null.
 */
package net.mivalin.elmbridge.obd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VinTest {
    @Test
    fun northAmericanCheckDigitIsVerifiedAndStamped() {
        val good = normalizeVin("1hg-cm8263 3a004352")!!
        assertEquals("1HGCM82633A004352", good.vin)
        assertEquals(true, good.checkDigitValid)
        assertEquals(false, normalizeVin("1HGCM82643A004352")!!.checkDigitValid)
        assertEquals("1HGCM82633A004352", stampCheckDigit("1HGCM82603A004352"))
    }

    @Test
    fun otherRegionsAndIllegalVinsAreNotChecked() {
        assertNull(normalizeVin("WVWZZZ1JZ3W38675")) // 16 characters
        assertNull(normalizeVin("WVWZZZ1JZ3W38675O")) // O is not a VIN character
        val eu = normalizeVin("WVWZZZ1JZ3W386752")!!
        assertNull(eu.checkDigitValid)
        assertFalse(usesNorthAmericanCheck(eu.vin))
        assertTrue(usesNorthAmericanCheck("2T1BR32E54C123456"))
    }
}
