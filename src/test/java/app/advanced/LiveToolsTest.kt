/*
 * Exercises the hub's live-data screens on the simulated car, mostly in one order: show the hub,
 * connect and read, open a screen, act, then wait on the hub's state or the saved store. The live
 * screens depend on the polling loop, so goLive opens the live screen and waits for a first
 * engine-speed sample before any later screen reads that stream. Persistence is checked by
 * building a fresh Store over the same application, which must read back what the screen saved.
 * Waits poll state instead of sleeping, except where a test needs a fixed gap in the car's
 * timeline.
 */
package app.advanced

import android.app.NotificationManager
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.auth.screens.formatNumber
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Live data and what is built on it: gauges, HUD, charts, sensors, alerts, trip, 0-100, custom PIDs, profiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class LiveToolsTest {
    private val hub = HubDriver()

    @get:Rule
    val rule = hub.rule

    /**
     * Reads the node's Text semantics property directly, so the shown value can be compared from
     * one reading to the next; first throws if the node has no text.
     */
    private fun rpmText(): String =
        hub.compose.onNodeWithTag("adv-live-rpm").fetchSemanticsNode().config
            .first { it.key.name == "Text" }.value.toString()

    /** Opens the live screen and waits for the loop's first RPM reading. */
    private fun goLive() {
        hub.open("live", "live")
        hub.waitFor { hub.bay.state.value.samples.any { it["pid"] == "0C" } }
    }

    @Test
    fun liveValuesChangeWhileTheScreenIsOpen() {
        hub.show()
        hub.connectAndRead()
        goLive()
        // Waits until the text carries its unit, so the baseline taken next is a real reading.
        hub.waitFor { rpmText().contains("rpm") }
        val first = rpmText()
        // A different value proves the loop keeps polling while the screen stays open.
        hub.waitFor { rpmText() != first }
        // Left and opened again while the loop, waiting on the held car's answer, is stopping.
        synchronized(hub.car) {
            // The pause lets the loop reach its request to the held car before back is pressed.
            Thread.sleep(500)
            hub.compose.onNodeWithTag("adv-back").performClick()
            hub.tap("adv-item-live")
            hub.compose.waitForIdle()
        }
        // Two new readings: more than the round that was waiting.
        repeat(2) { val shown = rpmText(); hub.waitFor { rpmText() != shown } }
        // Leaving the screen releases the loop.
        hub.home()
        // gate.running() turning false confirms the loop stops once no screen shows it.
        hub.waitFor { !hub.bay.gate.running() }
    }

    @Test
    fun anAddedGaugeShowsRpmAndASavedLayoutComesBackAfterARestart() {
        hub.show()
        hub.connectAndRead()
        goLive()
        hub.open("live", "gauges")
        hub.tapText("Add gauge")
        // The gauge is confirmed in the store before its tile is looked up under its PID tag.
        hub.waitFor { hub.bay.store.gauges.any { it.pid == "0C" } }
        hub.compose.onNodeWithTag("gauge-0C").assertTextContains("rpm", substring = true)
        hub.type("Layout name", "Bay one")
        hub.tapText("Save layout")
        // A new store reads the saved layouts back, as the app does when it starts again.
        val again = Store(hub.app)
        // active() must return the layout just saved, so saving also makes it the active one.
        assertEquals("Bay one", again.gaugeBook.active().name)
        assertEquals(listOf("0C"), again.gauges.map { it.pid })
    }

    @Test
    fun hudMirrorIsKept() {
        hub.show()
        hub.open("drive", "hud")
        hub.compose.onAllNodesWithText("Mirror for the windscreen")[0].assertExists()
        // onNode needs exactly one toggleable node, so the mirror switch must be the screen's only
        // toggle.
        hub.compose.onNode(isToggleable()).performClick()
        hub.waitFor { hub.bay.store.mirrorHud }
        // A fresh Store reads the flag back from storage, not from the hub's own instance.
        assertTrue(Store(hub.app).mirrorHud)
    }

    @Test
    fun chartsShareTheSamplesAsCsv() {
        hub.show()
        hub.connectAndRead()
        goLive()
        hub.open("live", "charts")
        hub.tapText("Share CSV")
        val csv = hub.driver.sharedText()
        val lines = csv.lines()
        // The header row fixes the column order of time in milliseconds, PID, value and unit;
        // every later row follows it.
        assertEquals("t_ms,pid,value,unit", lines.first())
        // At least one engine-speed row must exist; the sample goLive waited for ensures there is
        // something to export.
        assertTrue(lines.drop(1).any { it.contains(",0C,") && it.endsWith(",rpm") })
    }

    @Test
    fun sensorsListTheReportedPids() {
        hub.show()
        hub.connectAndRead()
        hub.open("live", "sensors")
        hub.waitForText("Engine speed")
        // Either capitalisation passes, so the check holds whether the word starts a label or sits
        // inside one.
        assertTrue(hub.shows("Coolant") || hub.shows("coolant"))
    }

    @Test
    fun anAlertOverItsThresholdPostsItsNotification() {
        hub.show()
        hub.connectAndRead()
        hub.open("live", "alerts")
        hub.tap("adv-alert-pid")
        // Only the PID is chosen, so the "gt" comparison and the 100.0 threshold checked below are
        // what the form adds by itself; any engine-speed reading above 100 should then raise the
        // notification.
        hub.tap("adv-alert-pid-option-0C")
        hub.tapText("Add alert")
        hub.waitFor { hub.bay.store.alerts.any { it.pid == "0C" && it.op == "gt" && it.threshold == 100.0 } }
        val notifications = shadowOf(hub.app.getSystemService(NotificationManager::class.java))
        hub.waitFor { notifications.allNotifications.isNotEmpty() }
        // "android.text" is the key of the notification's body text (Notification.EXTRA_TEXT); the
        // body must start with the sensor name and end with its unit.
        val text = notifications.allNotifications.first().extras.getCharSequence("android.text").toString()
        assertTrue(text, text.startsWith("Engine speed") && text.endsWith("rpm"))
    }

    @Test
    fun tripTotalsTheDistance() {
        hub.show()
        hub.connectAndRead()
        hub.open("drive", "trip")
        hub.tapText("Start trip")
        hub.waitFor { hub.bay.state.value.tripRunning }
        // Sets the car moving toward 60 km/h, so the trip has distance to add.
        hub.car.drive(60.0, 60.0)
        // "0.00 km" is the untravelled value, so any other reading with the km suffix means
        // distance was summed.
        hub.waitFor { hub.bay.state.value.tripDistance.endsWith(" km") && hub.bay.state.value.tripDistance != "0.00 km" }
        // Only the first character is awaited on screen, because the distance keeps growing
        // between reading the state and the next frame.
        hub.waitForText(hub.bay.state.value.tripDistance.take(1))
    }

    @Test
    fun accelerationTestTimesZeroToHundred() {
        hub.show()
        hub.connectAndRead()
        hub.open("drive", "accel")
        hub.tapText("Start test")
        // A non-empty busy label shows the test has started and is waiting for the car to move.
        hub.waitFor { hub.bay.state.value.busy.isNotEmpty() }
        // The car stands 3 s after Start: 0-100 at 50 km/h/s is timed from the launch.
        Thread.sleep(3000)
        // At 50 km/h/s the car reaches 100 in 2 s and 60 in 1.2 s; timed from Start it would take
        // about 5 s, so the check below of under 3 s proves timing begins at launch.
        hub.car.drive(120.0, 50.0)
        // Results read as two decimals followed by " s"; the wait is long because the test covers
        // seconds of car time.
        hub.waitFor(30_000) { hub.bay.state.value.accel100.matches(Regex("\\d+\\.\\d\\d s")) }
        hub.waitForText(hub.bay.state.value.accel100)
        assertTrue(hub.bay.state.value.accel100, hub.bay.state.value.accel100.removeSuffix(" s").toDouble() < 3.0)
        assertTrue(hub.bay.state.value.accel60.matches(Regex("\\d+\\.\\d\\d s")))
    }

    @Test
    fun aCustomPidsFormulaGivesItsValue() {
        hub.show()
        hub.connect()
        hub.open("tools", "pids")
        hub.type("Name", "Coolant")
        hub.type("PID", "05")
        // In the formula, A stands for the first data byte of the answer, so this subtracts 40
        // from that byte.
        hub.type("Formula", "A-40")
        hub.tapText("Add PID")
        hub.waitFor { hub.bay.store.customs.any { it.pid == "05" } }
        // Reading after the add puts PID 05 into the scan's pid_snapshot, and the list row must
        // show that value.
        hub.read()
        hub.open("tools", "pids")
        @Suppress("UNCHECKED_CAST")
        val coolant = (hub.bay.state.value.scan!!["pid_snapshot"] as List<Map<String, Any?>>).first { it["pid"] == "05" }["value"] as Number
        // formatNumber is the app's own formatter, so the expected text matches what the screen
        // renders for that value.
        hub.waitForText(formatNumber(coolant.toDouble()) + " ")
    }

    @Test
    fun aSavedProfileIsSelectedForTheNextRead() {
        hub.show()
        hub.open("tools", "profiles")
        hub.type("Name", "Quick CAN")
        hub.tap("adv-protocol")
        hub.tap("adv-protocol-option-6")
        hub.tapText("Save profile")
        hub.waitFor { hub.bay.store.profiles.any { it.name == "Quick CAN" } }
        // single() also asserts that no other profile exists; saving one selects it.
        val profile = hub.bay.store.profiles.single()
        assertEquals(profile.id, hub.bay.store.selectedProfile)
        // protocolName reports the protocol of the selected profile, so "6" is what the bay uses
        // for the next read.
        assertEquals("6", hub.bay.protocolName())
        hub.waitForText("Quick CAN (selected)")
    }
}
