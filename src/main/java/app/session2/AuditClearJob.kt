/*
 * Clears codes on the adapter over the session's transport, then tries to upload an audit record
 * and shows the outcome in the session state. It reads the session's transport and store, and it
 * sets the busy and notice fields before the clear begins. An audit upload that fails only changes
 * the note. A lost link disconnects the session, and any other failure leaves a "Clear failed"
 * notice.
 */
package app.session2

import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.data.DeskHttp
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.runClear

/** Runs a code clear on the adapter and uploads the audit record to the desk. */
class AuditClearJob(val s: ScanSession, val full: Boolean, val reason: String, val userId: Int, val userIdText: String) : Runnable {
    override fun run() {
        val full = full
        val tr = s.transport
        val store = s.store
        // With no transport, the job ends here with only a notice, and no busy flag is ever set.
        if (tr == null) { s.state.update { it.copy(notice = "Not connected.") }; return }
        s.updateState { it.copy(busy = "Clearing codes", notice = "Writing the clear. Keep the ignition on.") }
        try {
            val rep = runClear(tr, full, reason, userId)
            // Runs only after runClear returns without throwing, whatever its report says about
            // success.
            s.elm = null
            store.userId = userIdText.trim()
            store.touch()
            val token = store.token()
            // With an empty token nothing is sent, but the report is still shown with a note
            // asking for the token.
            val note = if (token.isEmpty())
                "The audit was not uploaded. Paste the workshop token."
            else try {
                // A report whose "ok" is anything but true, including a missing key, is sent as
                // "failed".
                val body = linkedMapOf<String, Any?>(
                    "confirm" to true,
                    "reason" to reason.trim(),
                    "user_id" to userId,
                    "adapter_identity" to rep["adapter_identity"],
                    "protocol" to rep["protocol"],
                    "protocol_id" to rep["protocol_id"],
                    "vin" to rep["vin"],
                    "result" to (if (rep["ok"] == true) "cleared" else "failed"),
                    "detail" to rep["detail"]
                )
                // The value returned by DeskHttp.clear becomes the note. A failed upload is caught
                // just below, so a finished clear still reaches the success update.
                DeskHttp.clear(store.deskUrl, token, body)
            } catch (e: Exception) {
                "Audit upload failed: " + (e.message ?: "the desk did not answer.")
            }
            s.updateState { it.copy(busy = "", clearReport = rep, notice = note) }
        } catch (e: LinkLost) {
            // LinkLost is caught before the general Exception, so a dropped link disconnects the
            // session instead of showing a clear failure.
            s.disconnect(e.message ?: "The link closed.")
        } catch (e: Exception) {
            s.updateState { it.copy(busy = "", notice = "Clear failed: ${e.message} Do not retry until you read them.") }
        }
    }
}
