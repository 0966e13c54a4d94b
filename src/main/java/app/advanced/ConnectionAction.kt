/*
 * Runs one of several session commands, picked by the integer kind fixed at construction. Most
 * branches queue a BackgroundJob on the session's scan executor or call a session method directly.
 */
package app.advanced

import app.session2.BackgroundJob
import app.session2.ScanSession
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.data.LinkHold

class ConnectionAction(private val model: ScanSession, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> {
                model.gate.stopAll()
                LinkHold.close()
                model.scanExecutor.execute(BackgroundJob(model, 3))
            }
            2 -> model.store.deleteGaugeLayout(model.store.gaugeBook.activeId)
            // A job with code 0 is queued only while the busy text is empty, so a repeated tap
            // during work does nothing.
            0 -> if (model.state.value.busy.length <= 0) model.scanExecutor.execute(BackgroundJob(model, 0))
            3 -> {
                if (model.transport == null) model.state.update { it.copy(notice = "Not connected.") }
                else {
                    val supported = model.supportedPids()
                    // The run is refused with a notice only when the supported list is non-empty
                    // and lacks 13. An empty list still lets the run go ahead.
                    if (supported.isNotEmpty() && !supported.contains(13)) model.updateState { it.copy(notice = "Vehicle speed was not reported by this ECU.", accel100 = "not read", accel60 = "not read") }
                    else {
                        model.gate.stopAll()
                        model.scanExecutor.execute(BackgroundJob(model, 4))
                    }
                }
            }
            5 -> model.uploadScan()
            4 -> model.startTrip()
            6 -> {
                model.store.selectedProfile = ""
                model.store.touch()
            }
            7 -> model.uploadScan()
            else -> {
                model.gate.stopAll()
                LinkHold.close()
                model.scanExecutor.execute(BackgroundJob(model, 3))
            }
        }
    }

}
