/*
 * Runs one session task on the thread that calls run, chosen by an integer kind. The tasks are a
 * BLE scan, a live PID read loop, a desk upload with a profile download, a disconnect, a
 * standstill-to-100 speed test, and a profile download alone. Each task reports through the
 * session's state updates. Where it applies, a LinkLost error disconnects the session, and other
 * errors become a notice. The live loop depends on the session's gate: it runs while the gate
 * reports running, and it may restart itself through endLoop when it finishes.
 */
package app.session2

import android.bluetooth.BluetoothManager
import android.content.Context
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.data.DeskHttp
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.accelTimes
import net.mivalin.elmbridge.obd.readPid

/** Runs one of the session's background jobs, chosen by [kind]. */
class BackgroundJob(val s: ScanSession, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {

            0 -> {
                // Scan for BLE adapters for six seconds
            s.updateState { it.copy(busy = "Scanning for the cable", notice = "Scanning for the cable...") }
                try {
                    // Both a missing adapter and a missing LE scanner are reported as Bluetooth
                    // being off. They go through LinkLost, which the generic catch below turns
                    // into a scan-failed notice.
                    val mgr = s.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    val adapter = mgr.adapter
                        ?: throw LinkLost("Bluetooth is off.")
                    val scanner = adapter.bluetoothLeScanner
                        ?: throw LinkLost("Bluetooth is off.")
                    val found = linkedMapOf<String, String>()
                    // The callback fills found. When the scan finishes, its entries, keyed by
                    // address, are turned into (name, address) pairs for the list.
                    val cb = BleScanCallback(found)
                    scanner.startScan(cb)
                    Thread.sleep(6000)
                    // A failure to stop the scan is ignored, so the found list is still published.
                    try { scanner.stopScan(cb) } catch (e: Exception) { }
                    s.updateState { it.copy(busy = "", ble = found.map { (address, name) -> name to address }) }
                } catch (e: SecurityException) {
                    s.updateState { it.copy(busy = "",
                        notice = "Bluetooth permission is off. Turn it on in Settings.") }
                } catch (e: Exception) {
                    s.updateState { it.copy(busy = "",
                        notice = "Scan failed: ${e.message}") }
                }
            }

            1 -> {
                // Live read loop: polls the picked PIDs until the gate stops it
            val gate = s.gate
                // Sample times are measured from this moment. A row read 1.5 s after the loop
                // starts carries t_ms 1500.
                val start = System.currentTimeMillis()
                try {
                    val elm = s.ensureElm()
                    while (gate.running()) {
                        val batch = mutableListOf<Map<String, Any?>>()
                        for (pid in s.pickPids()) {
                            // The gate is checked before each PID, so a stop request takes effect
                            // partway through a pass.
                            if (!gate.running()) break
                            // Returning here still runs the finally block, so endLoop is called on
                            // this path too. Other read errors yield null, and that PID is skipped
                            // for this pass.
                            val r = try { readPid(elm, pid) } catch (e: LinkLost) { s.disconnect(e.message ?: "The link closed."); return }
                                      catch (e: Exception) { null }
                            val v = r?.get("value")
                            // Only numeric values are kept. Rows with a missing or non-numeric
                            // value are neither stored nor fed to the trip totals and alerts.
                            if (r != null && v is Number) {
                                val t = System.currentTimeMillis() - start
                                val row = linkedMapOf(
                                    "t_ms" to t,
                                    "pid" to r["pid"],
                                    "name" to r["name"],
                                    "value" to v,
                                    "unit" to (r["unit"]?.toString() ?: "")
                                )
                                batch.add(row)
                                s.accumulateTrip(row["pid"].toString(), System.currentTimeMillis(), v.toDouble())
                                s.checkAlerts(row["pid"].toString(), row["name"].toString(), v.toDouble(), row["unit"].toString())
                            }
                        }
                        if (gate.running()) {
                            // A failure of the signal pack that is not a lost link simply adds
                            // nothing to this pass.
                            val sig = try { s.readSignalPack(elm, start) } catch (e: LinkLost) { s.disconnect(e.message ?: "The link closed."); return }
                                      catch (e: Exception) { emptyList<Map<String, Any?>>() }
                            batch.addAll(sig)
                        }
                        if (batch.isNotEmpty()) {
                            s.updateState { st ->
                                val cap = 600
                                // Only the newest 600 samples are kept. With 590 stored and 20 new
                                // rows, the 10 oldest are dropped.
                                val merged = (st.samples + batch).takeLast(cap)
                                st.copy(samples = merged, elapsed = System.currentTimeMillis() - start)
                            }
                            s.updateTripTotals()
                        }
                        // The 350 ms pause is skipped once stopped, so the loop exits at once.
                        if (gate.running()) Thread.sleep(350)
                    }
                } catch (e: LinkLost) {
                    s.disconnect(e.message ?: "The link closed.")
                } catch (e: Exception) {
                    s.updateState { it.copy(streaming = false, busy = "", notice = "Live read stopped: ${e.message}") }
                } finally {
                    // When endLoop reports true, a new live read is started as soon as this one
                    // ends.
                    if (gate.endLoop()) s.startLiveRead()
                }
            }

            2 -> {
                // Upload the current scan to the desk and collect the notes to show
                val lines = mutableListOf<String>()
                val store = s.store
                val token = store.token()
                val scan = s.state.value.scan
                // Without a token no upload is tried. A token with no scan adds no upload line at
                // all.
                if (token.isEmpty())
                    lines.add("Paste the workshop token once. It stays on this phone.")
                else if (scan != null)
                    try {
                        val report = DeskHttp.upload(store.deskUrl, token, scan, emptyList())
                        lines.add(report.note)
                        s.updateState { it.copy(uploadNote = report.note) }
                    } catch (e: Exception) {
                        // The failure text is shown in the notice and also stored as the upload
                        // note.
                        val msg = (e.message ?: "Upload failed.") + " The scan is kept on this phone."
                        lines.add(msg)
                        s.state.update { it.copy(uploadNote = msg) }
                    }
                // The profile download runs whatever the upload did, and a null or blank result
                // adds nothing.
                val dnote = s.downloadProfile(); if (dnote != null && !dnote.isBlank()) lines.add(dnote)
                // "Read finished." is used only when no other line was collected. Otherwise the
                // lines are joined with single spaces.
                if (lines.isEmpty()) lines.add("Read finished.")
                s.updateState { it.copy(notice = lines.joinToString(" ")) }
            }

            3 -> {
                s.disconnect("Not connected.")
            }

            4 -> {
                // Drive-off test: samples vehicle speed until it climbs from standstill to 100
            s.updateState { it.copy(busy = "Measuring", streaming = false, notice = "Press and release the pedal to full throttle now.") }
                try {
                    val elm = s.ensureElm()
                    val samples = mutableListOf<Pair<Long, Double>>()
                    val t0 = System.currentTimeMillis()
                    // Sampling stops after 20 s even if 100 is never reached, and accelTimes then
                    // works with whatever samples were taken.
                    while (System.currentTimeMillis() - t0 < 20_000) {
                        val r = readPid(elm, 13) // vehicle speed
                        val v = r?.get("value")
                        if (v is Number) {
                            val t = System.currentTimeMillis() - t0
                            samples.add(t to v.toDouble())
                            // Stops early only if some sample was at or below 1.0 before speed
                            // reached 100. A run that starts already moving keeps sampling until
                            // the time limit.
                            if (v.toDouble() >= 100.0 && samples.any { it.second <= 1.0 }) break
                        }
                        Thread.sleep(200)
                    }
                    val times = accelTimes(samples)
                    s.updateState { it.copy(accel100 = times.to100, accel60 = times.to60, busy = "") }
                } catch (e: LinkLost) {
                    s.disconnect(e.message ?: "The link closed.")
                } catch (e: Exception) {
                    s.updateState { it.copy(busy = "", notice = "Acceleration test failed: ${e.message}") }
                }
            }

            else -> {
                // The notice is changed only when the download returns non-blank text.
                val msg = s.downloadProfile()
                if (msg != null && !msg.isBlank())
                    s.updateState { it.copy(notice = msg) }
            }
        }
    }
}
