package app.ui.theme

import org.junit.Assert.assertEquals
import org.junit.Test

class BidiTest {
    @Test
    fun tokensAreWrappedInFirstStrongIsolates() {
        val vin = "1HGCM82633A004352"
        assertEquals("\u2068$vin\u2069", wrapWithIsolates(vin))
        assertEquals("المركبة \u2068AB 123\u2069", "المركبة " + "AB 123".wrapWithIsolates())
    }
}
