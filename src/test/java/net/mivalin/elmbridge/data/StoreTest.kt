/*
 * Writes every kind of setting through one Store, then opens new Store instances on the same
 * context to show the values were persisted, not just held in memory. Gauge writes go to whichever
 * layout is active, so the order of createGaugeLayout and the gauges assignments decides which
 * layout holds which gauges. A third Store checks what remains after the active layout is deleted
 * and the token and scan are cleared.
 */
package net.mivalin.elmbridge.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StoreTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun settingsTokenAndLastScanSurviveANewStore() {
        val store = Store(ctx)
        store.deskUrl = "http://127.0.0.1:8080"
        store.vin = "4T1B11HK9JU514260"
        store.modelDecided = true
        store.mirrorHud = true
        store.gauges = listOf(GaugeSpec("0C", 0.0, 8000.0, warnHigh = 6000.0, alertHigh = 7000.0))
        store.customs = listOf(PidSpec("Oil temp", "7E0", "22", "1310", "A-40", "C"))
        store.alerts = mutableListOf(AlertSpec("a1", "05", "gt", 105.0))
        // Creating "Track" makes it the active layout. The next gauges assignment therefore fills
        // Track, while Default keeps its 0C gauge.
        store.createGaugeLayout("Track")
        store.gauges = listOf(GaugeSpec("0D", 0.0, 240.0))
        store.rememberProtocol("veh-7", "A6")
        // updateAlert returns true only when an alert with that id exists.
        assertTrue(store.updateAlert("a1", "lt", 60.0))
        assertFalse("an unknown alert is not saved", store.updateAlert("nope", "gt", 1.0))
        // The surrounding spaces and the newline are trimmed off before the token is kept.
        store.saveToken("  wk-bay-7c1f-2024 \n")
        store.saveScan("""{"vin":"4T1B11HK9JU514260","dtcs":[{"code":"P0301"}]}""")

        val again = Store(ctx)
        assertEquals("http://127.0.0.1:8080", again.deskUrl)
        assertEquals("4T1B11HK9JU514260", again.vin)
        assertTrue(again.modelDecided && again.mirrorHud)
        assertEquals(listOf("Default", "Track"), again.gaugeBook.layouts.map { it.name })
        assertEquals(listOf("0D"), again.gauges.map { it.pid })
        assertEquals(listOf("0C"), again.gaugeBook.layouts[0].gauges.map { it.pid })
        // 7200 is above alertHigh 7000, so Default's gauge reports the Alert band.
        assertEquals(GaugeBand.Alert, again.gaugeBook.layouts[0].gauges[0].band(7200.0))
        assertEquals("Oil temp", again.customs.single().name)
        assertEquals(AlertSpec("a1", "05", "lt", 60.0), again.alerts.single())
        // The protocol saved as "A6" comes back as "6".
        assertEquals("6", again.protocolHint("veh-7"))
        assertEquals("wk-bay-7c1f-2024", again.token())
        // The token is kept in a file named "token" under noBackupFilesDir.
        assertTrue(File(ctx.noBackupFilesDir, "token").isFile)
        assertEquals("4T1B11HK9JU514260", again.loadScan()!!["vin"])

        // Deleting the active Track layout leaves only Default, whose 0C gauge becomes the current
        // gauges.
        again.deleteGaugeLayout(again.gaugeBook.activeId)
        again.clearToken()
        again.discardScan()
        val third = Store(ctx)
        assertEquals(listOf("Default"), third.gaugeBook.layouts.map { it.name })
        assertEquals(listOf("0C"), third.gauges.map { it.pid })
        // A cleared token reads as an empty string, not null.
        assertEquals("", third.token())
        assertNull(third.loadScan())
    }
}
