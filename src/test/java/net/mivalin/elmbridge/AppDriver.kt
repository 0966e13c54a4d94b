package net.mivalin.elmbridge

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import stubs.server.WorkshopServer

/** Drives the app as a person does, against the stand-in server the desk URL points at. */
class AppDriver(private val rule: AndroidComposeTestRule<*, out ComponentActivity>) {
    val server = WorkshopServer()
    val app: BridgeApp = ApplicationProvider.getApplicationContext()

    fun start() {
        app.store.deskUrl = server.start()
        app.store.touch()
        System.setProperty("elmbridge.updateFeed", "${app.store.deskUrl}/downloads/version.json")
    }

    fun stop() {
        System.clearProperty("elmbridge.updateFeed")
        server.stop()
    }

    /** The n-th text field on screen (sign-in: e-mail, password, code; reset: e-mail, code, password twice). */
    fun field(n: Int): SemanticsNodeInteraction = rule.onAllNodes(hasSetTextAction())[n]

    fun waitFor(tag: String) = rule.waitUntil(5_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    fun click(tag: String) {
        waitFor(tag)
        rule.onNodeWithTag(tag).performClick()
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
        rule.onNode(hasTestTag("sign-in-code")).performTextInput(server.signInCode(email)!!)
        click("sign-in")
        waitFor("lock-offer")
    }

    fun pin(digits: String) = digits.forEach { click("pin-$it") }

    companion object {
        const val EMAIL = "sami@workshop.test"
        const val PASSWORD = "bay-one-2024"

        /** A phone-sized screen, so every control of a form is on it. */
        const val PHONE = "w411dp-h891dp-xxhdpi"
    }
}
