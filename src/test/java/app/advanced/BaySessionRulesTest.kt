/*
 * Unit tests that call the app-wide bay session directly, without the UI. They cover alert
 * re-arming, the live loop's PID rotation, trip sums, which model source wins, forms and uploads
 * that are refused, failed connections, and the order of LiveGate calls. The bay belongs to the
 * application, so it is shared by all tests, and each test is disconnected afterwards. Network
 * failures are simulated with an ephemeral local port that has been closed, or with a listener
 * that never answers.
 */
package app.advanced

import android.app.NotificationManager
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.HoldService
import net.mivalin.elmbridge.pollUntil
import net.mivalin.elmbridge.data.AlertSpec
import net.mivalin.elmbridge.data.LiveGate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the hub's jobs rest on: alerts, the live loop's PIDs, trip sums, model precedence, refusals and failures. */
@RunWith(RobolectricTestRunner::class)
class BaySessionRulesTest {
    private val app: BridgeApp = ApplicationProvider.getApplicationContext()
    private val bay = app.bay

    @After
    fun disconnect() = bay.disconnect("The test is over.")

    @Test
    fun anAlertFiresOnceAndRearmsWhenTheValueIsBackOnTheSafeSide() {
        // Two alerts: engine speed above 3000, and coolant below 60.
        bay.store.alerts = mutableListOf(AlertSpec("1", "0C", "gt", 3000.0), AlertSpec("2", "05", "lt", 60.0))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // 3500 fires the alert, while 3600 does not, because it is still above the threshold and
        // the alert has not been re-armed.
        bay.checkAlerts("0C", "Engine speed", 3500.0, "rpm")
        bay.checkAlerts("0C", "Engine speed", 3600.0, "rpm")
        assertEquals(1, notifications.allNotifications.size)
        // 2000 is on the safe side and re-arms the alert, so 3700 fires it again.
        bay.checkAlerts("0C", "Engine speed", 2000.0, "rpm")
        bay.checkAlerts("0C", "Engine speed", 3700.0, "rpm")
        // Any other operator than gt is a below-threshold check.
        bay.checkAlerts("05", "Coolant", 40.0, "°C")
        // The texts are in firing order, and whole values are shown without decimals.
        assertEquals(listOf("Engine speed 3500 rpm", "Engine speed 3700 rpm", "Coolant 40 °C"), bay.state.value.alerts)
        assertEquals(3, notifications.allNotifications.size)
    }

    @Test
    fun theLiveLoopReadsRpmAndSpeedThenRotatesThroughTheOtherDecodablePids() {
        // The bitmap bytes 18 3A 00 00 give PIDs 4, 5, 11, 12, 13 and 15 (see bitsFromBitmap).
        bay.updateState { it.copy(scan = mapOf("supported_pid_bitmap_hex" to "183A0000")) }
        // PIDs 04, 05, 0B, 0C, 0D and 0F are supported; the other four take turns, three a round.
        assertEquals(listOf(12, 13, 4, 5, 11), bay.pickPids().toList())
        assertEquals(listOf(12, 13, 15, 4, 5), bay.pickPids().toList())
        // Without a supported list, RPM and speed are read anyway.
        bay.updateState { it.copy(scan = null) }
        // With no scan there is no bitmap, and only RPM and speed are read.
        assertEquals(listOf(12, 13), bay.pickPids().toList())
    }

    @Test
    fun aTripSumsSpeedIntoDistanceAndFuelRateIntoLitres() {
        // Turns the trip on so that accumulateTrip counts samples.
        bay.gate.tripOn()
        // Speed averages (50+70)/2 = 60 km/h over 36,000 ms, which is 0.01 h, giving 0.60 km. Fuel
        // rate averages 7 L/h over 1,800,000 ms, which is 0.5 h, giving 3.50 L. The two odometer
        // readings differ by 12.5 km.
        bay.accumulateTrip("0D", 0, 50.0)
        bay.accumulateTrip("0D", 36_000, 70.0)
        bay.accumulateTrip("5E", 0, 6.0)
        bay.accumulateTrip("5E", 1_800_000, 8.0)
        bay.accumulateTrip("A6", 0, 1000.0)
        bay.accumulateTrip("A6", 0, 1012.5)
        bay.updateTripTotals()
        val state = bay.state.value
        assertEquals(listOf("0.60 km", "3.50 L", "12.5 km"), listOf(state.tripDistance, state.tripFuel, state.tripOdo))
        // Updating the totals leaves the trip running.
        assertTrue(state.tripRunning)
    }

    @Test
    fun aModelTheUserSetOutranksTheVinsAndTheDesksOne() {
        val store = bay.store
        bay.decodeVin(linkedMapOf("vin" to "4T1B11HK9JU514260"))
        assertEquals(listOf("Toyota", "2018"), listOf(store.make, store.year))
        // A model the user saves marks its source as "user".
        bay.saveIdentity("Toyota", "Corolla", "2018")
        assertEquals("user", store.modelSource)
        // The desk's model for the same VIN leaves the user's in place.
        bay.updateState { it.copy(scan = mapOf("vin" to "4T1B11HK9JU514260")) }
        // A desk response whose VIN differs from the scanned one only in letter case does not
        // replace the user's model.
        bay.applyVehicleResponse(mapOf("vin" to "4t1b11hk9ju514260", "model" to "Avalon"))
        assertEquals(listOf("Corolla", "user"), listOf(store.model, store.modelSource))
        // Another VIN does not inherit the car's model.
        bay.decodeVin(linkedMapOf("vin" to "1HGCM82633A004352"))
        assertEquals("Honda", store.make)
        assertTrue(store.modelSource != "user" && store.model != "Corolla")
    }

    @Test
    fun theHubsFormsRefuseWhatTheCarOrTheDeskMustNotGet() {
        val error = mutableStateOf("")
        // A spec carrying 04 is refused with a message that names it.
        bay.saveAdvanced(app, net.mivalin.elmbridge.data.PidSpec("", "", "04", "00", "A", ""), onStored = {}, onError = { error.value = it })
        assertTrue(error.value, error.value.contains("04"))
        // A formula the app cannot evaluate gets the adv_unsupported string.
        bay.saveAdvanced(app, net.mivalin.elmbridge.data.PidSpec("Coolant", "", "01", "05", "A?", "°C"), onStored = {}, onError = { error.value = it })
        assertEquals(app.getString(net.mivalin.elmbridge.R.string.adv_unsupported), error.value)
        // Neither refused spec was stored.
        assertTrue(bay.store.customs.isEmpty())
        // A part goes on a job only once a job is open and the fit is confirmed.
        bay.issueGaragePart("SNS-O2-UP", "1", "", confirmed = true) {}
        assertEquals("Pick the open job first.", bay.state.value.garageNote)
        bay.store.jobId = "1"
        // With a job open but the fit not confirmed, it is still refused.
        bay.issueGaragePart("SNS-O2-UP", "1", "", confirmed = false) {}
        assertEquals("Confirm the issue before the cage moves.", bay.state.value.garageNote)
        // Without a token, nothing goes to the desk.
        bay.updateState { it.copy(scan = mapOf("source" to "adapter", "vin" to "4T1B11HK9JU514260", "dtcs" to emptyList<Any>())) }
        // No token is saved here, so upload stops with a note and sends nothing.
        bay.upload()
        assertTrue(bay.state.value.uploadNote.startsWith("Paste the workshop token"))
    }

    @Test
    fun aReaderThatIsNotThereLeavesNoLinkAndNoHoldService() {
        // Binds an ephemeral port and closes it straight away, so nothing is listening there.
        val closedPort = ServerSocket(0).use { it.localPort }
        bay.connectWifi("127.0.0.1:$closedPort")
        var stopped: android.content.Intent? = null
        // The hold service is stopped even though the connection failed.
        pollUntil { stopped = stopped ?: shadowOf(app).nextStoppedService; stopped != null }
        assertTrue(bay.state.value.detail.startsWith("Connection failed"))
        assertEquals(null, bay.transport)
        assertEquals(HoldService::class.java.name, stopped!!.component?.className)
        // An empty busy means no step is left running after the failure.
        assertEquals("", bay.state.value.busy)
    }

    @Test
    fun aReaderThatNeverAnswersIsClosed() {
        // The listener accepts the link but never writes, so ATZ and ATWS get no answer.
        ServerSocket(0).use { server ->
            bay.connectWifi("127.0.0.1:${server.localPort}")
            server.accept().use { reader ->
                // Silence fails ATZ and ATWS; the app must then close the link it opened.
                reader.soTimeout = 30_000
                // Reads until end of stream, which comes only when the app closes its end.
                while (reader.getInputStream().read() != -1) Unit
            }
        }
        pollUntil { bay.state.value.detail.startsWith("Connection failed") }
    }

    @Test
    fun aWantOrATripThatComesBeforeTheLoopBeginsStillStartsIt() {
        // Runs the same check once for want and once for tripOn.
        for (comeBack in listOf<(LiveGate) -> Unit>({ it.want() }, { it.tripOn() })) {
            val gate = LiveGate()
            assertTrue(gate.want())
            gate.release()
            comeBack(gate)
            // After a release, the later call still lets beginLoop start the loop.
            assertTrue(gate.beginLoop())
        }
    }

    @Test
    fun aDeskThatIsNotThereKeepsTheScanOnThePhone() {
        // The desk URL points at a closed local port, so the upload cannot reach the desk.
        bay.store.deskUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        bay.saveToken(HubDriver.TOKEN)
        bay.updateState { it.copy(scan = mapOf("source" to "adapter", "vin" to "4T1B11HK9JU514260", "dtcs" to emptyList<Any>())) }
        bay.upload()
        pollUntil { bay.state.value.uploadNote.isNotEmpty() }
        // A failed upload keeps the scan on the phone and ends its note saying so.
        assertTrue(bay.state.value.uploadNote, bay.state.value.uploadNote.endsWith("The scan is kept on this phone."))
    }
}
