/*
 * Exercises the Settings and About screens through AppDriver. Before each test the app starts and
 * signs in without a PIN, and after each test the server stops and any relaunched activities
 * close. Each test acts through the UI by test tag, then checks what was stored or started: the
 * app's locale list, the night mode, the crash file, the opened intent or the saved session.
 * Restarts go through driver.restart, which closes the running activity and launches a new one.
 * Anything that must survive a restart therefore has to come from storage.
 */
package app.scan2

import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onChildren
import androidx.core.os.LocaleListCompat
import app.ui.theme.BackgroundColor
import org.robolectric.RuntimeEnvironment
import scan.SessionReader
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.auth.AppearancePrefs
import app.auth.PinEvent
import java.io.File
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings and About from the app's start, signed in: language, theme, crash log and the update check. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class SettingsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val driver = AppDriver(rule)

    @Before
    fun setUp() {
        driver.start()
        driver.signInWithoutPin()
    }

    @After
    fun tearDown() = driver.stop()

    /** The switch at the end of the PIN row. */
    private fun pinSwitch() {
        driver.waitFor("settings-pin")
        // The PIN row holds several nodes, and filterToOne(isToggleable()) picks its single
        // switch. It fails if the row has no toggleable child or more than one. performScrollTo
        // first brings the row on screen.
        rule.onNodeWithTag("settings-pin").performScrollTo().onChildren().filterToOne(isToggleable()).performClick()
    }

    /**
     * boundsInRoot is the node's rectangle in root coordinates, which the direction checks compare
     * by left edge.
     */
    private fun bounds(tag: String) = rule.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot

    /** The background the sign-in screen is drawn on, as it records it for contrast checks. */
    private fun signInBackground() =
        rule.onNodeWithTag("sign-in-screen").fetchSemanticsNode().config[BackgroundColor]

    /**
     * What the platform does with the language the app asks for: applies it to the configuration,
     * with its direction, and relaunches the activity.
     */
    private fun platformAppliesTheAppLanguage() {
        // Mirrors the platform step by hand. The requested tag "ar" becomes Arabic qualifiers with
        // right-to-left layout, and any other tag, including the empty one from an empty list,
        // becomes English left-to-right. The leading + adds to the current qualifiers instead of
        // replacing them.
        val tag = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        RuntimeEnvironment.setQualifiers(if (tag == "ar") "+ar-ldrtl" else "+en-ldltr")
    }

    @Test
    fun arabicTurnsTheScreensRightToLeftAndStaysAfterARestart() {
        driver.click("nav-settings")
        driver.tap("lang-ar")
        // The tap alone must set the application locales, before any recreate.
        assertEquals("ar", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        platformAppliesTheAppLanguage()
        // Recreating rebuilds the activity under the new qualifiers, as a configuration change
        // would.
        rule.activityRule.scenario.recreate()
        driver.waitFor("nav-settings")
        rule.onNodeWithTag("nav-settings").assertTextContains("الإعدادات")
        // Checks layout direction as well as the translated label: the customers tab must sit to
        // the right of the settings tab.
        assertTrue("the tabs run right to left", bounds("nav-customers").left > bounds("nav-settings").left)

        // A new start where the platform no longer has the app's language: the app asks again.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        // Qualifiers go back to English left-to-right, so any Arabic seen after the restart must
        // come from the app asking for it again.
        RuntimeEnvironment.setQualifiers("+en-ldltr")
        val next = driver.restart()
        // The locale list was emptied just before, so "ar" here can only have been set again by
        // the restarted app from what it stored.
        assertEquals("ar", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        platformAppliesTheAppLanguage()
        // next is the scenario driver.restart launched; the rule's own scenario is already closed.
        next.recreate()
        driver.waitFor("nav-settings")
        rule.onNodeWithTag("nav-settings").assertTextContains("الإعدادات")
        assertTrue(bounds("nav-customers").left > bounds("nav-settings").left)
    }

    @Test
    fun theDarkThemeStaysAfterARestart() {
        driver.click("nav-settings")
        driver.tap("theme-dark")
        // The night mode changes at once on the tap.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        driver.restart()
        driver.click("nav-settings")
        // The test signs out to reach the sign-in screen, because that screen records its
        // background colour.
        driver.tap("sign-out")
        driver.waitFor("sign-in-screen")
        // Luminance runs from 0 for black to 1 for white, so anything below 0.2 counts as dark.
        assertTrue("a dark screen", signInBackground().luminance() < 0.2f)
        // The theme is also read back from AppearancePrefs, where it is stored as PinEvent.Dark.
        assertEquals(PinEvent.Dark, AppearancePrefs(driver.app).getTheme())
    }

    @Test
    fun aCrashIsShownSharedAndCleared() {
        // The file is written before Settings opens, so the crash row has something to show.
        val crash = File(driver.app.filesDir, "crash-last.txt")
        crash.writeText("thread=main\njava.lang.IllegalStateException: the reader went away")
        driver.click("nav-settings")
        driver.waitFor("crash-share")
        driver.tap("crash-share")
        // The shared text must be the file's content unchanged.
        assertEquals(crash.readText(), driver.sharedText())
        driver.tap("crash-clear")
        driver.gone("crash-share")
        // Clearing must both remove the row and delete the file.
        assertFalse(crash.exists())
    }

    @Test
    fun aboutReportsTheFeedsNewerVersionAndOpensItsDownload() {
        driver.click("nav-settings")
        driver.tap("settings-about")
        driver.waitFor("about-update-row")
        // The About page shows the app's own version, and the update row names the feed's newer
        // one. substring is set because that row holds more text.
        rule.onNodeWithTag("about-version").assertTextContains("1.6.11")
        rule.onNodeWithTag("about-update-row").assertTextContains("1.6.12", substring = true)
        driver.tap("about-update-row")
        val download = driver.startedActivity { it.action == Intent.ACTION_VIEW }
        // start pointed the update feed at the server's downloads path, so the opened link must
        // begin with the same desk URL. The failure message is the link itself.
        assertTrue(download.dataString!!, download.dataString!!.startsWith(driver.app.store.deskUrl + "/downloads/"))
    }

    @Test
    fun thePinIsTurnedOnAndOffInSettings() {
        driver.click("nav-settings")
        // Switching on does not enable the PIN at once. It opens the lock offer, where the PIN is
        // typed digit by digit and saved.
        pinSwitch()
        driver.waitFor("lock-offer")
        driver.pin("2580")
        driver.click("auth-lock-save")
        driver.gone("lock-offer")
        // read() returning null throws here, so a saved session is required.
        assertTrue(SessionReader(driver.app).read()!!.pinEnabled)
        driver.restart()
        // With the PIN on, a restart asks for it before the tabs show.
        driver.waitFor("pin-dots")
        driver.pin("2580")
        driver.click("nav-settings")
        // A DELETE the server can't answer leaves the PIN on and says why.
        driver.server.stop()
        // With the server stopped, switching off must fail visibly and leave pinEnabled true.
        pinSwitch()
        driver.waitForText("No connection")
        assertTrue(SessionReader(driver.app).read()!!.pinEnabled)
        // The server comes back on the port the desk URL already holds, so the app reaches it
        // without a new URL.
        driver.server.start(java.net.URI(driver.app.store.deskUrl).port)
        pinSwitch()
        // The lambda overload polls for up to 5 s. ?. lets a missing session count as not yet done
        // instead of throwing.
        driver.waitFor(5_000) { SessionReader(driver.app).read()?.pinEnabled == false }
        // The server's request log shows the PIN was removed through that call.
        assertTrue("DELETE /api/app/auth/pin" in driver.server.requests)
    }
}
