package app.advanced

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.BridgeApp
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import stubs.adapter.SimulatedAdapterServer
import stubs.adapter.SimulatedCar

/**
 * Drives the Advanced hub over the app's bay session, with the simulated adapter on 127.0.0.1 and
 * the stand-in workshop server behind the desk URL.
 */
class HubDriver(val compose: AndroidComposeTestRule<*, out ComponentActivity> = createAndroidComposeRule<ComponentActivity>()) {

    /** The compose rule, behind one that lets the test activity start. */
    val rule: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            // Robolectric needs the test activity registered before the compose rule can launch
            // it.
            override fun evaluate() {
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                // close runs even when the test fails, so the adapter, the server and the link do
                // not carry over into the next test.
                try { base.evaluate() } finally { close() }
            }
        }
    }).around(compose)

    /** The server, the waits and taps: the app's driver, on this rule. */
    val driver = AppDriver(compose)
    val app: BridgeApp get() = driver.app
    val bay get() = app.bay
    /**
     * The same car backs the adapter and the tests' assertions about it, such as its stored codes
     * and VIN.
     */
    val car = SimulatedCar()
    /**
     * Port 0 lets the system pick a free port, which connect then reads back.
     */
    val adapter = SimulatedAdapterServer(car, 0)
    val desk get() = driver.server

    /** The hub, pointed at the stand-in server. */
    fun show() {
        driver.start()
        // Sets the hub with this test's bay as the compose content.
        compose.setContent { showBody(bay, null) {} }
    }

    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) = driver.waitFor(timeoutMs, condition)

    fun waitForText(text: String, timeoutMs: Long = 20_000) = driver.waitForText(text, timeoutMs = timeoutMs)

    fun shows(text: String) = driver.shows(text)

    fun tap(tag: String) = driver.tap(tag, 20_000)

    fun tapText(text: String, index: Int = 0) {
        waitForText(text)
        // A control reading exactly [text] first, else one whose text holds it.
        val exact = compose.onAllNodes(hasText(text) and !hasSetTextAction())
        // The substring match is used only when no node matches the text exactly.
        val nodes = if (exact.fetchSemanticsNodes().isNotEmpty()) exact else compose.onAllNodes(hasText(text, substring = true) and !hasSetTextAction())
        nodes[index].performScrollTo().performClick()
    }

    /** Types into the text field whose label or placeholder reads [label]. */
    fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performScrollTo().performTextReplacement(value)

    /** Opens a screen of a hub menu: from the hub, [menu] then [screen]. */
    fun open(menu: String, screen: String) {
        // Starts from the hub's first list, so open works from any screen.
        home()
        tap("adv-item-$menu")
        // A menu's rows may share a tag with the hub's; the hub's banner goes when the menu opens.
        driver.gone("adv-hub-banner", 20_000)
        tap("adv-item-$screen")
    }

    /** Back to the hub's first list. */
    fun home() {
        // Presses back until the hub banner shows, and does nothing if it is already shown.
        while (compose.onAllNodesWithTag("adv-hub-banner").fetchSemanticsNodes().isEmpty()) compose.onNodeWithTag("adv-back").performClick()
    }

    /** Connects to the simulated adapter over Wi-Fi from the connect screen. */
    fun connect() {
        open("tools", "connect")
        // The connect screen has one text field, which takes the adapter's host and port.
        compose.onNode(hasSetTextAction()).performTextReplacement("127.0.0.1:${adapter.port}")
        tapText("Connect")
        waitFor { bay.state.value.status == "connected" }
    }

    /** Reads the car from the read screen; the hub then opens the result. */
    fun read() {
        open("tools", "read")
        tapText("Read the car")
        // A read gets up to 60 s. It counts as done once a scan exists and no step is busy.
        waitFor(60_000) { bay.state.value.scan != null && bay.state.value.busy.isEmpty() }
        // Lets the hub finish opening the result screen before the test goes on.
        compose.waitForIdle()
    }

    fun connectAndRead() {
        connect()
        read()
    }

    fun close() {
        // Closes the link first, then the adapter it ran over, then the server.
        bay.disconnect("The test is over.")
        adapter.close()
        driver.stop()
    }

    companion object {
        const val TOKEN = "wk-bay-7c1f-2024"
    }
}
