/*
 * Runs one Bluetooth or workshop action for a ScanSession, treating the address slot as a device
 * address, job id, customer id or vehicle id depending on kind. Kinds 0 and 1 open an RFCOMM or
 * BLE transport and return it, while the rest call back into the session and return Unit.
 */
package app.session2

import android.bluetooth.BluetoothManager
import android.content.Context
import app.http.ResponseHandler
import elm.transport.TransportFactory
import net.mivalin.elmbridge.obd.LinkLost

/** Bluetooth and desk actions run for a [ScanSession]; [kind] picks the action. */
internal class BluetoothTask(private val owner: ScanSession, private val address: String, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
            val manager = owner.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // A missing adapter is raised as LinkLost, the same failure type the scan code routes
            // to connectionLost.
            val adapter = manager.getAdapter() ?: throw LinkLost("Bluetooth is off.")
            try {
                // Discovery is cancelled first because an ongoing discovery slows classic
                // Bluetooth connections.
                adapter.cancelDiscovery()
            } catch (e: Exception) {
                // Discovery may not be cancellable; connecting goes on regardless.
            }
            val device = adapter.getRemoteDevice(address)
            return TransportFactory.connectRfcomm(device)
            }
            1 -> {
            val manager = owner.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = manager.getAdapter() ?: throw LinkLost("Bluetooth is off.")
            return TransportFactory.connectBle(owner.app, adapter.getRemoteDevice(address))
            }
            2 -> {
            val selected = address
            owner.connectBluetooth(selected)
            return Unit
            }
            3 -> {
            val selected = address
            owner.connectBluetooth(selected)
            return Unit
            }
            4 -> {
            val close = address
            // Kind 4 does not connect by itself; it queues kind 1 through runTask, labelled with
            // the address.
            owner.runTask("BLE $close", BluetoothTask(owner, close, 1))
            return Unit
            }
            5 -> {
            val jobId = address
            owner.openJob(jobId)
            return Unit
            }
            6 -> {
            val next = address
            owner.store.customerId = next
            // A new customer invalidates the chosen vehicle and job, so both are cleared before
            // that customer's vehicles are requested; next "c42" posts to
            // /api/edge/customers/c42/vehicles.
            owner.store.vehicleId = ""
            owner.store.jobId = ""
            owner.store.touch()
            owner.postWorkshop("/api/edge/customers/" + next + "/vehicles", ResponseHandler(12))
            return Unit
            }
            else -> {
            val next = address
            owner.store.vehicleId = next
            // A new vehicle clears only the job, then that vehicle's jobs are requested by
            // vehicle_id.
            owner.store.jobId = ""
            owner.store.touch()
            owner.postWorkshop("/api/edge/jobs?vehicle_id=$next", ResponseHandler(11))
            return Unit
            }
        }
    }
}
