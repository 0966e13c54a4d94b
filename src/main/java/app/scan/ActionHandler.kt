/*
 * Reply handler for a part issue. It asks the session to reopen the job, which reloads its issues,
 * then returns the state with the desk's note or a fallback message.
 */
package app.scan

import app.session2.BayState
import app.session2.ScanSession

/** After a part is issued on [jobId]: shows the desk's note and reloads the job's issues. */
class ActionHandler(private val session: ScanSession, private val jobId: String) : (BayState, Map<String, Any?>) -> BayState {
    override fun invoke(state: BayState, reply: Map<String, Any?>): BayState {
        session.openJob(jobId)
        return state.copy(garageNote = reply["note"]?.toString() ?: "Part issued.")
    }
}
