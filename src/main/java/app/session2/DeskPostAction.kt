/*
 * Applies a desk reply to the bay state. Kind 0 stores a vehicle id, and any other kind stores a
 * job id. The id is read as a number and cut to an int, so 42.0 becomes "42". A missing or
 * non-numeric id leaves the store untouched, yet the confirmation note is still set.
 */
package app.session2

/** Applies a desk reply to the state and stores the vehicle or job id it carries. */
class DeskPostAction(val s: ScanSession, val kind: Int) : Function2<BayState, Map<String, Any?>, BayState> {
    override fun invoke(st: BayState, parsed: Map<String, Any?>): BayState {
        return when (kind) {

            0 -> {
                val vid = ((parsed["vehicle_id"] as? Number)?.toInt())?.toString() ?: ""
                if (vid.length > 0) {
                    val store2 = s.store
                    store2.vehicleId = vid
                    store2.touch()
                }
                st.copy(garageNote = "Vehicle saved.")
            }
            else -> {
                val jid = ((parsed["job_id"] as? Number)?.toInt())?.toString() ?: ""
                if (jid.length > 0) {
                    val store3 = s.store
                    store3.jobId = jid
                    store3.touch()
                }
                st.copy(garageNote = "Job open.")
            }
        }
    }
}
