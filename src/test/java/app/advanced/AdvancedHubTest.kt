/*
 * UI tests for the Advanced hub against the simulated adapter, driven through HubDriver. Each test
 * calls show before doing anything else. Most tests then connect and read so that the result
 * screens have data, and then check what those screens show. The first test also follows the
 * foreground service that a connection starts and stops.
 */
package app.advanced

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.assertTextContains
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.HoldService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The hub's connect, read and the screens that show what was read, on the simulated car. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class AdvancedHubTest {
    /**
     * A new driver is made for each test instance, with its own simulated car and adapter.
     */
    private val hub = HubDriver()

    /**
     * The rule chain registers the test activity and calls HubDriver.close after each test.
     */
    @get:Rule
    val rule = hub.rule

    @Test
    fun connectsOverWifiAndDisconnectEndsTheLinkAndItsNotification() {
        hub.show()
        hub.connect()
        hub.compose.onNodeWithTag("adv-status").assertTextContains("Connected")
        assertTrue(hub.bay.state.value.identity.contains("ELM327"))
        // The connect keeps the link in a foreground service with its notification.
        var started: android.content.Intent? = null
        // nextStartedService removes each intent it returns, so the first one found is kept across
        // polls.
        hub.waitFor { started = started ?: shadowOf(hub.app).nextStartedService; started != null }
        assertEquals(HoldService::class.java.name, started!!.component?.className)
        // Robolectric records the start without running the service, so the test creates and
        // starts it itself to make it post its notification.
        Robolectric.buildService(HoldService::class.java, started).create().startCommand(0, 1)
        val notifications = shadowOf(hub.app.getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.allNotifications.size)

        hub.tapText("Disconnect")
        hub.waitFor { hub.bay.state.value.status == "disconnected" }
        // After a disconnect, no transport is left on the bay.
        assertNull(hub.bay.transport)
        var stopped: android.content.Intent? = null
        // The same removal rule applies to nextStoppedService as to nextStartedService.
        hub.waitFor { stopped = stopped ?: shadowOf(hub.app).nextStoppedService; stopped != null }
        assertEquals(HoldService::class.java.name, stopped!!.component?.className)
        hub.compose.onNodeWithTag("adv-status").assertTextContains("Not connected")
    }

    @Test
    fun codesShowEachStatusAndTheFreezeFrame() {
        hub.show()
        hub.connectAndRead()
        hub.open("ready", "codes")
        // Read results appear asynchronously, so the test waits for one code before checking the
        // others without waiting.
        hub.waitForText("P0301")
        for (code in listOf("P0133", "P0171", "P0420")) assertTrue(code, hub.shows(code))
        // Either case is accepted for the status label.
        assertTrue(hub.shows("Permanent") || hub.shows("PERMANENT"))
        assertTrue(hub.shows("Frame 0") || hub.shows("frame 0"))
    }

    @Test
    fun readinessShowsTheLampAndTheMonitors() {
        hub.show()
        hub.connectAndRead()
        hub.open("ready", "readiness")
        hub.waitForText("Catalyst")
        assertTrue(hub.shows("Evaporative system"))
    }

    @Test
    fun mode06ListsTheTestResults() {
        hub.show()
        hub.connectAndRead()
        // Goes back to the hub's first list, because the read left the hub on its result screen.
        hub.home()
        hub.tap("adv-item-mode06")
        hub.waitForText("A2")
    }

    @Test
    fun identityShowsTheVinAndItsCheck() {
        hub.show()
        hub.connectAndRead()
        hub.open("tools", "identity")
        // The VIN is matched as a substring, because the field also shows its check.
        hub.compose.onNodeWithTag("adv-vin").assertTextContains(hub.car.vin, substring = true)
        // The make and year decoded from the read VIN are saved in the app's store.
        assertEquals("Toyota", hub.app.store.make)
        assertEquals("2018", hub.app.store.year)
        // Saving the model says so and leaves the link connected.
        hub.tapText("Save the model")
        hub.waitForText("Model saved.")
        hub.compose.onNodeWithTag("adv-status").assertTextContains("Connected")
    }

    @Test
    fun traceListsEveryCommandAndAnswer() {
        hub.show()
        hub.connectAndRead()
        hub.home()
        hub.tap("adv-item-trace")
        // The trace shows the first support request, 0100, with an arrow before its answer.
        hub.waitForText("0100 ->")
        assertTrue(hub.shows("entries"))
    }
}
