/*
 * Runs one of three connection steps picked by kind. Kind 0 does the initial read scan over a
 * ScanSession's existing transport. It marks the session connecting and scanning, sets up the
 * Elm327 driver with the scan's protocol id and saves the readout. It queues a vehicle refresh
 * only after a scan that succeeds. The other kinds store a boolean flag on their target and act
 * only on particular values or transitions.
 */
package app.session2

import elm.transport.CompletionTask
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.json.Json
import net.mivalin.elmbridge.obd.Elm327
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.runReadScan

internal class ConnectionTask(private val kind: Int, private val target: Any?, private val flag: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
            val should = target as ScanSession
            val flag = flag
            val transport = should.transport
            var connected = false
            // With no transport only connectError is set: no scan runs, connected stays false and
            // the live-read check below is skipped too.
            if (transport == null) {
                should.state.update { it.copy(connectError = "Not connected.") }
            } else {
                should.updateState { it.copy(
                            connecting = true,
                            connectError = null,
                            scanning = true,
                            scanError = null,
                        ) }
                try {
                    val data = runReadScan(transport, plan = should.buildReadPlan())
                    // A missing protocol_id becomes an empty string, so the driver's protocolId is
                    // always overwritten by this scan.
                    val pid = data["protocol_id"]?.toString().orEmpty()
                    val current = should.elm
                    // An existing driver is reused and only reconfigured; a new one is built on
                    // the same transport the scan used.
                    if (current == null) {
                        should.elm = Elm327(transport).apply {
                            headersOn = true
                            protocolId = pid
                        }
                    } else {
                        current.headersOn = true
                        should.elm?.protocolId = pid
                    }
                    should.setVehicleFields(data)
                    val readout = should.withVehicleFields(data)
                    should.store.saveScan(Json.encode(readout))
                    should.updateState { it.copy(scan = readout) }
                    connected = true
                } catch (error: LinkLost) {
                    should.connectionLost(error.message ?: "The link closed.")
                } catch (error: Exception) {
                    should.updateState { it.copy(
                                                    error = error.message,
                                                    scanError = error.message,
                                                ) }
                }
            }
            // Transport is read again here, so live reading starts even after a failed scan,
            // unless the transport was cleared meanwhile.
            if (flag && should.transport != null) should.startLiveRead()
            if (connected) {
                should.executor.execute { should.refreshVehicle() }
            }
            return
            }
            1 -> {
            val known = target as s.u_2
            val value = flag
            known.l0 = value
            if (value && known.q0 == 4) known.I(false)
            return
            }
            else -> {
            val cloud = target as y.c_2
            val running = flag
            // Repeating the current value is a no-op, so the callback and the future below fire
            // only on a real change.
            if (cloud.a == running) return
            cloud.a = running
            if (!running) {
                val error = b0.o0_2("The camera control has became inactive.")
                val callback = cloud.g
                if (callback != null) {
                    callback.c(error)
                    // The callback is cleared after one delivery, so a later stop has nothing left
                    // to notify.
                    cloud.g = null
                }
            } else if (cloud.b) {
                val cam = cloud.c
                val future = e0.i.d(o7.u9_2.a(a0.d_2(8, cam)))
                future.a(cloud.d, CompletionTask(3, cloud))
                // b is reset once the future is registered, so a later start does not issue it
                // again unless b is set true again.
                cloud.b = false
            }
            return
            }
        }
    }
}
