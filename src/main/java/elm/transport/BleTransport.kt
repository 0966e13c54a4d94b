/*
 * Sends ELM commands over a BLE GATT link and reads replies from a PromptBuffer that
 * BleGattCallback fills. Construction starts the connection at once. The callback later sets
 * lineCharacteristic or errorMessage and opens readyLatch through markReady.
 */
package elm.transport

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkLost
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class BleTransport(context: Context, device: BluetoothDevice) : ElmTransport {

    var errorMessage: String? = null
    var lineCharacteristic: BluetoothGattCharacteristic? = null
    val buffer: PromptBuffer = PromptBuffer()
    val readyLatch = CountDownLatch(1)
    val servicesReady = AtomicBoolean(false)
    /**
     * Declared after the fields the callback touches, so those exist before connectGatt can call
     * back. The value may be null, which write and close both handle.
     */
    val gatt: BluetoothGatt? = device.connectGatt(
        context, false, BleGattCallback(this), BluetoothDevice.TRANSPORT_LE
    )

    @SuppressLint("MissingPermission")
    override fun close() {
        // Closing the buffer first wakes any reader blocked in awaitPrompt.
        buffer.markClosed()
        if (gatt != null) {
            try { gatt.disconnect() } catch (_: Exception) {}
            try { gatt.close() } catch (_: Exception) {}
        }
    }

    /**
     * Converts seconds to whole milliseconds; for example, 0.25 s becomes 250 ms.
     */
    override fun readUntilPrompt(timeoutSeconds: Double): ByteArray = buffer.awaitPrompt((timeoutSeconds * 1000.0).toLong())

    @SuppressLint("MissingPermission")
    override fun write(data: ByteArray) {
        val char = lineCharacteristic ?: throw LinkLost("The BLE link is closed.")
        val g = gatt ?: throw LinkLost("The BLE link is closed.")
        // Uses write-without-response whenever the characteristic offers it.
        char.writeType =
            if ((char.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            else
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        @Suppress("DEPRECATION")
        char.value = data
        // Makes up to four attempts, and any stops at the first true result. Each refused attempt
        // sleeps 40 ms, so a full failure spends about 160 ms before LinkLost.
        val ok = (0 until 4).any { _ ->
            @Suppress("DEPRECATION")
            val result = g.writeCharacteristic(char)
            if (!result) { Thread.sleep(40) }
            result
        }
        if (!ok) throw LinkLost("BLE write failed.")
        Thread.sleep(30)
    }

    companion object {
        // Releases the latch once, whether setup succeeded or failed.
        @JvmStatic
        fun markReady(transport: BleTransport) {
            // compareAndSet lets only the first caller count down, so a later success or failure
            // signal changes nothing.
            if (transport.servicesReady.compareAndSet(false, true)) transport.readyLatch.countDown()
        }
    }
}
