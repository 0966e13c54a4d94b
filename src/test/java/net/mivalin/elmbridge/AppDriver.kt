/*
 * Turns the compose test rule into user-level steps. start points the app's desk URL and update
 * feed at a newly started WorkshopServer. The sign-in helpers walk the screens up to a given
 * state, and the wait helpers poll the semantics tree by tag, by text or by any condition. Calls
 * run start first, then sign-in, and stop last. restart records each scenario it launches so that
 * stop can close it. The app object persists across restarts, and so does its store.
 */
package net.mivalin.elmbridge

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.robolectric.Shadows.shadowOf
import stubs.server.WorkshopServer

/** Drives the app as a person does, against the stand-in server the desk URL points at. */
class AppDriver(private val rule: AndroidComposeTestRule<*, out ComponentActivity>) {
    /**
     * One server per driver, so one per test instance.
     */
    val server = WorkshopServer()
    /**
     * The application the activity runs in, so changes made to its store here are seen by the app.
     */
    val app: BridgeApp = ApplicationProvider.getApplicationContext()
    /**
     * Only scenarios that restart launched; the rule closes its own.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    fun start() {
        // server.start returns the base URL, which becomes the desk URL.
        app.store.deskUrl = server.start()
        app.store.touch()
        // The feed URL is passed through a system property, which stop clears so it does not
        // outlive the test.
        System.setProperty("elmbridge.updateFeed", "${app.store.deskUrl}/downloads/version.json")
    }

    fun stop() {
        // An activity left running would follow a later test's theme or language change.
        launched.forEach { it.close() }
        System.clearProperty("elmbridge.updateFeed")
        server.stop()
    }

    /** A new start of the app: the activity goes and a new one comes up. */
    fun restart(): ActivityScenario<MainActivity> {
        (rule.activityRule as ActivityScenarioRule<*>).scenario.close()
        // Kept in launched so that stop closes it.
        return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    }

    /** The n-th text field on screen (sign-in: e-mail, password, code; reset: e-mail, code, password twice). */
    fun field(n: Int): SemanticsNodeInteraction = rule.onAllNodes(hasSetTextAction())[n]

    /** Waits for [condition], letting the screen's effects and frames run between checks. */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) = pollUntil(timeoutMs, rule::waitForIdle, condition)

    /**
     * fetchSemanticsNodes returns zero or many nodes without throwing, so the wait tolerates a
     * node that is missing or matched twice.
     */
    fun waitFor(tag: String, timeoutMs: Long = 5_000) = rule.waitUntil(timeoutMs) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    fun gone(tag: String, timeoutMs: Long = 5_000) = rule.waitUntil(timeoutMs) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty() }

    /**
     * With substring true, any node whose text contains the given text matches.
     */
    fun shows(text: String, substring: Boolean = true) = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String, substring: Boolean = true, timeoutMs: Long = 5_000) = rule.waitUntil(timeoutMs) { shows(text, substring) }

    fun click(tag: String) {
        // Waiting first keeps the click from failing on a node that has not yet been composed.
        waitFor(tag)
        rule.onNodeWithTag(tag).performClick()
    }

    /** Scrolls to the control, then taps it. */
    fun tap(tag: String, timeoutMs: Long = 5_000) {
        waitFor(tag, timeoutMs)
        // performScrollTo reaches controls below the visible part of a scrolling screen.
        rule.onNodeWithTag(tag).performScrollTo().performClick()
    }

    /** The password step; a phone the server does not know yet then shows the code field. */
    fun enterPassword(email: String = EMAIL, password: String = PASSWORD) {
        waitFor("sign-in-screen")
        field(0).performTextReplacement(email)
        field(1).performTextReplacement(password)
        click("sign-in")
    }

    /** Sign-in with the code the server e-mails, up to the lock offer. */
    fun signIn(email: String = EMAIL, password: String = PASSWORD) {
        enterPassword(email, password)
        waitFor("sign-in-code")
        // signInCode gives the code the server issued for this e-mail; !! fails the test if none
        // was issued.
        rule.onNode(hasTestTag("sign-in-code")).performTextInput(server.signInCode(email)!!)
        click("sign-in")
        waitFor("lock-offer")
    }

    /** Signed in with the lock offer skipped: the app without a PIN. */
    fun signInWithoutPin() {
        signIn()
        click("auth-lock-skip")
    }

    /**
     * Each digit presses the key tagged pin-<digit>, so "2580" presses pin-2, pin-5, pin-8, then
     * pin-0.
     */
    fun pin(digits: String) = digits.forEach { click("pin-$it") }

    /** The first activity the app started since the last look that matches [predicate]; the ones before it are passed over. */
    fun startedActivity(predicate: (Intent) -> Boolean): Intent =
        generateSequence { shadowOf(rule.activity).nextStartedActivity }.first(predicate)

    /** The text handed to the share sheet: the extra text of the intent inside the next chooser started. */
    fun sharedText(): String = startedActivity { it.action == Intent.ACTION_CHOOSER }
        .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    companion object {
        const val EMAIL = "sami@workshop.test"
        const val PASSWORD = "bay-one-2024"

        /** A phone-sized screen, so every control of a form is on it. */
        const val PHONE = "w411dp-h891dp-xxhdpi"
    }
}

/** Checks [condition] until it holds, running [between] before each check; fails after [timeoutMs]. */
fun pollUntil(timeoutMs: Long = 20_000, between: () -> Unit = {}, condition: () -> Boolean) {
    // The deadline uses wall-clock time.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // between runs before every check, the first one included.
        between()
        if (condition()) return
        // The condition is checked before the deadline, so it still succeeds on the last pass.
        // Each failed pass then sleeps 20 ms.
        if (System.currentTimeMillis() > end) throw AssertionError("Still waiting after $timeoutMs ms")
        Thread.sleep(20)
    }
}
