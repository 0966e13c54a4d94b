/*
 * Drives the whole app from MainActivity to the Advanced hub by two routes and checks what the hub
 * shows. One test goes from settings to Advanced, then connects to the simulated car and reads it.
 * It checks that the VIN lands both in the hub's scan state and in the store's saved scan, and
 * then reads the result board. The other goes from a customer to a vehicle to Advanced, checks the
 * vehicle header, and checks that back returns to the vehicle page. Both start the app and sign in
 * first, because every later click uses the signed-in navigation.
 */
package app.advanced

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Advanced hub as the app opens it: signed in, from the settings list and from a vehicle's page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class HubFromAppTest {
    /**
     * The compose rule is built over MainActivity and handed to HubDriver, so the hub here is
     * reached through the app's own screens; driver is taken from the same hub, so both act on one
     * activity.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    private val hub = HubDriver(compose)
    private val driver = hub.driver

    /**
     * JUnit sees only this rule; compose carries no annotation of its own.
     */
    @get:Rule
    val rule = hub.rule

    @Test
    fun theHubOpensFromSettingsReadsTheCarKeepsTheScanAndOpensTheResult() {
        driver.start()
        driver.signInWithoutPin()
        driver.click("nav-settings")
        driver.click("settings-advanced")
        // The read runs against hub.car, the simulated car whose VIN the assertions below compare
        // with.
        hub.connectAndRead()
        hub.waitForText("P0301 Cylinder 1 misfire detected")
        // The live scan map and the store's persisted scan are checked separately: the first shows
        // the read finished, the second that it reached storage; either `!!` fails the test if
        // that scan is missing.
        assertEquals(hub.car.vin, hub.bay.state.value.scan!!["vin"])
        val saved = driver.app.store.loadScan()!!
        assertEquals(hub.car.vin, saved["vin"])
        // The result board names the car from its VIN and lists its codes.
        hub.waitForText("Toyota 2018")
        assertTrue(hub.shows("Check-engine light is on."))
        assertTrue(hub.shows("Engine speed"))
        // Its last section scrolls into view.
        compose.onNodeWithText("Time since codes cleared", substring = true).performScrollTo().assertIsDisplayed()
    }

    @Test
    fun theBayOfAVehicleNamesItsCar() {
        driver.start()
        driver.signInWithoutPin()
        driver.click("customer-3")
        driver.click("open-vehicle-3")
        driver.click("vehicle-advanced")
        // The hub opened from a vehicle page takes its header from that vehicle, not from a read.
        driver.waitFor("adv-vehicle-name")
        compose.onNodeWithTag("adv-vehicle-name").assertTextEquals("Van 2")
        assertTrue(hub.shows("908 KTN"))
        // Back with nothing open in the hub returns to the vehicle.
        driver.click("adv-back")
        // vehicle-history belongs to the vehicle page, so seeing it proves back left the hub and
        // not the app.
        driver.waitFor("vehicle-history")
    }
}
