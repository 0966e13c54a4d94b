package app.advanced

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import org.junit.Assert.assertEquals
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
    private val driver = AppDriver(compose)

    @get:Rule
    val rule = hub.rule

    @Test
    fun theHubOpensFromSettingsConnectsAndReadsTheCar() {
        driver.start()
        try {
            driver.signIn()
            driver.click("auth-lock-skip")
            driver.click("nav-settings")
            driver.click("settings-advanced")
            hub.connectAndRead()
            hub.waitForText("P0301 Cylinder 1 misfire detected")
            assertEquals(hub.car.vin, hub.bay.state.value.scan!!["vin"])
        } finally {
            driver.stop()
        }
    }
}
