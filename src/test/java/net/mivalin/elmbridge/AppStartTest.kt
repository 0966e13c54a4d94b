package net.mivalin.elmbridge

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The program's start: BridgeApp and MainActivity, the root screen and the main scaffold's tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val driver = AppDriver(rule)

    @Before
    fun setUp() = driver.start()

    @After
    fun tearDown() = driver.stop()

    @Test
    fun startsOnSignInThenTheBottomBarWalksTheTabs() {
        driver.waitFor("sign-in-screen")
        // A sign-in after a rotation still opens the app.
        rule.activityRule.scenario.recreate()
        driver.signInWithoutPin()
        driver.waitFor("nav-customers")
        rule.onNodeWithTag("nav-customers").assertIsSelected()
        // A tab is selected when its route is the one on top of the tabs' back stack.
        for (tab in listOf("scan", "settings", "customers")) {
            driver.click("nav-$tab")
            rule.waitUntil(5_000) { runCatching { rule.onNodeWithTag("nav-$tab").assertIsSelected() }.isSuccess }
        }
    }
}
