/*
 * Replaces Robolectric's BluetoothGatt behaviour so a BLE link reaches the shared simulated
 * adapter. When the app registers its callback, the shadow records itself in last, which lets the
 * test find the link, add the service and report the connection. Each write is fed to adapter one
 * byte at a time. Any reply the adapter completes goes back through onCharacteristicChanged on a
 * separate thread.
 */
package app.advanced

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt
import stubs.adapter.SimulatedElm327

/**
 * A BLE GATT link with the simulated adapter behind its line characteristic, over Robolectric's
 * GATT stand-in: each command the app writes goes to [adapter], and the answer comes back as a
 * notification of the same characteristic.
 */
@Implements(BluetoothGatt::class)
class SimulatedGattLine : ShadowBluetoothGatt() {
    @RealObject
    private lateinit var gatt: BluetoothGatt

    @Implementation
    override fun setGattCallback(callback: BluetoothGattCallback) {
        super.setGattCallback(callback)
        // The callback is set when the app opens the link, which is the first point where the test
        // can reach this shadow.
        last = this
    }

    /** The real GATT object this stands in for. */
    val real: BluetoothGatt get() = gatt

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        // Reads the deprecated value field the app filled before writing; a write with no value
        // reports failure.
        @Suppress("DEPRECATION")
        for (b in characteristic.value ?: return false) {
            // receive returns null until a reply is complete, so most bytes produce nothing.
            val reply = adapter.receive(b.toInt() and 0xFF) ?: continue
            // Delivered on its own thread, so the app's callback doesn't run inside its own write
            // call.
            thread(isDaemon = true) { gattCallback.onCharacteristicChanged(gatt, characteristic, reply) }
        }
        return true
    }

    /**
     * adapter is shared by every link and is set by the test before connecting; last is volatile
     * because the app's thread sets it while the test thread polls it.
     */
    companion object {
        var adapter = SimulatedElm327()
        /** The GATT link the app opened last. */
        @Volatile
        var last: SimulatedGattLine? = null
    }
}
