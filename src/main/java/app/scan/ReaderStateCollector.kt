package app.scan

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Listens to reader events for [readerId]: records each event on the state while that reader is the
 * current one outside the picker, and reloads the session snapshot once a [ReaderDone] event arrives.
 */
class ReaderStateCollector(
    private val session: ScanSession,
    private val readerId: Long,
) : FlowCollector<ReaderEvent> {
    override suspend fun emit(value: ReaderEvent) {
        session.state.update { current ->
            if (current.step != ReaderMode.Pick && current.vehicleId == readerId) {
                current.copy(save = value)
            } else current
        }
        // The snapshot reloads on ReaderDone even when the event itself was not recorded.
        if (value is ReaderDone) {
            val snapshot = session.loadCars()
            session.applyStatus(snapshot)
        }
    }
}
