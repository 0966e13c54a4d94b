package app.advanced

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Advanced hub as the app opens it: signed in, from the settings list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class HubFromAppTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val hub = HubDriver(compose)
    private val driver = hub.driver

    @get:Rule
    val rule = hub.rule

    @Test
    fun theHubOpensFromSettingsConnectsAndReadsTheCar() {
        driver.start()
        driver.signInWithoutPin()
        driver.click("nav-settings")
        driver.click("settings-advanced")
        hub.connectAndRead()
        hub.waitForText("P0301 Cylinder 1 misfire detected")
        assertEquals(hub.car.vin, hub.bay.state.value.scan!!["vin"])
    }

    @Test
    fun theBayOfAVehicleNamesItsCar() {
        driver.start()
        driver.signInWithoutPin()
        driver.click("customer-3")
        driver.click("open-vehicle-3")
        driver.click("vehicle-advanced")
        driver.waitFor("adv-vehicle-name")
        compose.onNodeWithTag("adv-vehicle-name").assertTextEquals("Van 2")
        assertTrue(hub.shows("908 KTN"))
        // Back with nothing open in the hub returns to the vehicle.
        driver.click("adv-back")
        driver.waitFor("vehicle-history")
    }
}
