/*
 * Exercises sign-in, the mailed code, the PIN lock, password reset and sign-out end to end through
 * MainActivity and AppDriver. The driver's server holds the mailed sign-in and reset codes, and it
 * lets tests disable accounts, revoke devices and expire sessions. Each test starts on the sign-in
 * screen. restart relaunches the activity so the PIN lock and the stored session can be checked
 * across starts. Robolectric's main looper is advanced so the background poll can notice changes
 * made on the server.
 */
package net.mivalin.elmbridge

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import app.auth.AppearancePrefs
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sign-in, the e-mailed code, PIN lock, password reset and sign-out, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class AuthTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val driver = AppDriver(rule)

    @Before
    fun setUp() = driver.start()

    @After
    fun tearDown() = driver.stop()

    /**
     * Signs in, types the PIN at the lock offer and saves it. Waiting for the customers tab
     * confirms the offer has closed before a test restarts.
     */
    private fun signInWithPin(pin: String) {
        driver.signIn()
        driver.pin(pin)
        driver.click("auth-lock-save")
        driver.waitFor("nav-customers")
    }

    @Test
    fun theLanguageSwitchShowsSignInInEnglishAndKeepsIt() {
        driver.click("auth-lang-en")
        // The sign-in screen exposes its layout direction as its state description, so "Ltr" shows
        // the English switch took effect. The language read back from AppearancePrefs shows the
        // choice was saved.
        rule.onNodeWithTag("sign-in-screen").assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "Ltr"))
        assertEquals("en", AppearancePrefs(driver.app).getLanguage())
    }

    @Test
    fun theRightPasswordAndTheMailedCodeReachTheApp() {
        driver.enterPassword()
        driver.waitFor("sign-in-code")
        val code = driver.server.signInCode(AppDriver.EMAIL)!!
        // Picks a code that cannot be the mailed one: "111111" is used only when the mailed code
        // is itself "000000". This makes the first try always fail with sign-in-error.
        rule.onNodeWithTag("sign-in-code").performTextInput(if (code == "000000") "111111" else "000000")
        driver.click("sign-in")
        driver.waitFor("sign-in-error")
        rule.onNodeWithTag("sign-in-code").performTextInput(code)
        driver.click("sign-in")
        // A right code leads to the offer to set a PIN lock, and skipping it goes straight to the
        // tabs.
        driver.waitFor("lock-offer")
        driver.click("auth-lock-skip")
        driver.waitFor("nav-customers")
    }

    @Test
    fun aPinSetAtTheLockOfferUnlocksTheNextStartAndAWrongOneShowsItsError() {
        driver.click("auth-lang-en")
        signInWithPin("2580")
        driver.restart()
        // After a restart, the saved PIN is asked for with its dots instead of the password.
        driver.waitFor("pin-dots")
        driver.pin("1111")
        driver.waitFor("pin-error")
        driver.pin("2580")
        driver.waitFor("nav-customers")
        // A disabled account's PIN ends the session and says why.
        driver.restart()
        driver.waitFor("pin-dots")
        // The account is disabled while the PIN screen is already up, so the server refuses the
        // session that the PIN unlocks.
        driver.server.disableAccount(AppDriver.EMAIL)
        driver.pin("2580")
        driver.waitFor("sign-in-error")
        rule.onNodeWithTag("sign-in-error").assertTextContains(driver.app.getString(R.string.auth_sign_in_error_disabled))
    }

    @Test
    fun aPasswordResetChangesThePassword() {
        driver.click("forgot-password")
        driver.waitFor("reset-submit")
        // field(0) to field(3) are, in order, the e-mail, the mailed reset code, the new password
        // and its repeat.
        driver.field(0).performTextInput(AppDriver.EMAIL)
        driver.click("reset-submit")
        // The reset code exists on the server only after the request has been handled, so this
        // polls for up to 5,000 ms.
        rule.waitUntil(5_000) { driver.server.resetCode(AppDriver.EMAIL) != null }
        driver.field(1).performTextInput(driver.server.resetCode(AppDriver.EMAIL)!!)
        driver.field(2).performTextInput("new-pass-2025")
        driver.field(3).performTextInput("new-pass-2025")
        driver.click("reset-submit")
        driver.waitFor("password-updated")
        // The old password no longer signs in; the new one does (and the server asks for its code).
        driver.enterPassword(password = AppDriver.PASSWORD)
        driver.waitFor("sign-in-error")
        driver.enterPassword(password = "new-pass-2025")
        driver.waitFor("sign-in-code")
    }

    @Test
    fun signingOutReturnsToSignIn() {
        driver.signInWithoutPin()
        driver.click("nav-settings")
        driver.click("sign-out")
        driver.waitFor("sign-in-screen")
        // The phone forgets the session once the server has answered the sign-out; a restart
        // before that would close the sign-out with the activity.
        driver.waitFor { scan.SessionReader(driver.app).read() == null }
        driver.restart()
        driver.waitFor("sign-in-screen")
    }

    @Test
    fun revokingTheDeviceOnTheServerSignsTheAppOut() {
        driver.signInWithoutPin()
        driver.waitFor("nav-customers")
        // The device id the app registered is read from its "autora_device" preferences, so the
        // server revokes exactly this device.
        val device = driver.app.getSharedPreferences("autora_device", Context.MODE_PRIVATE).getString("id", null)!!
        driver.server.revokeDevice(device)
        // The background poll's next pass finds the device revoked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // Revocation both shows sign-in-error and clears the stored session, and each is checked
        // separately.
        driver.waitFor("sign-in-error")
        rule.onNodeWithTag("sign-in-screen").assertExists()
        assertNull(scan.SessionReader(driver.app).read())
    }

    @Test
    fun sessionsExpiredBeyondRefreshSignTheAppOut() {
        driver.signInWithoutPin()
        driver.waitFor("nav-customers")
        // With refreshable = false the sessions cannot be renewed, so the next poll ends them.
        // Advancing the main looper by one minute lets that poll run.
        driver.server.expireSessions(refreshable = false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        driver.waitFor("sign-in-screen")
        assertNull(scan.SessionReader(driver.app).read())
    }
}
