/*
 * On each call it compares the link status with the stored connected flag, writes the flag back
 * and navigates through HubScreen.navigate. The connect step is handled only on the change to
 * connected.
 */
package app.advanced

import app.auth.screens.ScanUtils
import app.session2.BayState
import app.session2.LinkAdvance
import app.session2.ScanSession
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import net.mivalin.elmbridge.obd.presentableScan

// Moves to the next screen when the link comes up or a read has finished.
class RouteWatcher(
    private val vehicleScan: Map<String, Any?>,
    private val model: ScanSession,
    private val statusState: MutableState<BayState>,
    private val connectedState: MutableState<Boolean>,
    private val routeState: MutableState<String>,
    private val controller: SnapshotStateList<String>,
) {
    fun invokeSuspend() {
        val nowConnected = statusState.value.status == "connected"
        // Only the first call that sees "connected" after a call that did not counts. Storing the
        // flag next stops later calls from advancing again.
        val cameConnected = nowConnected && !(connectedState.value)
        connectedState.value = nowConnected
        if (cameConnected) {
            // Just linked while on the connect screen: go on to the next step.
            val route = routeState.value
            val status = statusState.value.status
            val modelDecided = model.store.modelDecided
            val uploadNote = statusState.value.uploadNote
            var advance: LinkAdvance? = null
            if (route == "connect" && status == "connected") {
                // Only the route half of nextStep's pair is used, and a result of "connect" means
                // no move. A move to read also starts a trip.
                val next = ScanUtils.nextStep(status, vehicleScan, modelDecided, uploadNote).second
                if (next != "connect") advance = LinkAdvance(next, next == "read")
            }
            if (advance != null) {
                HubScreen.navigate(controller, routeState, advance.route)
                if (advance.startRead) model.startTrip()
            }
        }
        // This is checked on every call, whatever the link did. With a presentable scan on read, a
        // decided model goes to result and an undecided one goes to identity.
        if (routeState.value == "read" && model.store.modelDecided && presentableScan(vehicleScan)) {
            // A finished read opens the result screen.
            HubScreen.navigate(controller, routeState, "result")
        } else if (routeState.value == "read" && !model.store.modelDecided && presentableScan(vehicleScan)) {
            HubScreen.navigate(controller, routeState, "identity")
        }
    }
}
