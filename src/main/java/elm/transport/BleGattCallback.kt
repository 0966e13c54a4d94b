/*
 * Drives BLE setup for a BleTransport. Once connected, it starts service discovery, picks a
 * characteristic pair for the serial line, enables notifications on the read side, and then opens
 * the owner's ready latch through markReady. Incoming notifications, from either the older or the
 * newer callback form, are appended to the owner's PromptBuffer. The owner's lineCharacteristic
 * doubles as a setup flag. While it is null, a disconnect counts as a failed setup that records an
 * error message. Once it is set, a disconnect closes the buffer, so a blocked reader wakes.
 */
package elm.transport

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import java.util.UUID

class BleGattCallback(val owner: BleTransport) : BluetoothGattCallback() {

    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices()
        } else {
            if (owner.lineCharacteristic == null) {
                owner.errorMessage = "BLE connect failed (status $status)."
                BleTransport.markReady(owner)
            } else {
                owner.buffer.markClosed()
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // Known serial-over-BLE services paired with their line characteristic.
        val candidates = listOf(
            "0000ffe0-0000-1000-8000-00805f9b34fb" to "0000ffe1-0000-1000-8000-00805f9b34fb",
            "0000fff0-0000-1000-8000-00805f9b34fb" to "0000fff1-0000-1000-8000-00805f9b34fb",
            "0000fff0-0000-1000-8000-00805f9b34fb" to "0000fff2-0000-1000-8000-00805f9b34fb",
            "6e400001-b5a3-f393-e0a9-e50e24dcca9e" to "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
            "6e400001-b5a3-f393-e0a9-e50e24dcca9e" to "6e400003-b5a3-f393-e0a9-e50e24dcca9e",
        )
        // Holds the read side first and the write side second; a single characteristic that can
        // both write and notify fills both slots.
        var chosen: Pair<BluetoothGattCharacteristic, BluetoothGattCharacteristic>? = null
        for (service in gatt.services) {
            val serviceUuid = service.uuid.toString()
            // The first pass tries only the listed characteristic of each matching candidate; a
            // service UUID listed twice has both of its characteristics tried in list order.
            for ((svc, chr) in candidates) {
                if (serviceUuid.equals(svc, ignoreCase = true)) {
                    // continue moves on to the next candidate when this service lacks that
                    // characteristic.
                    val lineChar = service.getCharacteristic(UUID.fromString(chr)) ?: continue
                    val canWrite = (lineChar.properties and
                        (BluetoothGattCharacteristic.PROPERTY_WRITE or
                            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0
                    val canNotify = (lineChar.properties and
                        (BluetoothGattCharacteristic.PROPERTY_NOTIFY or
                            BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0
                    if (canWrite && canNotify) {
                        chosen = lineChar to lineChar
                        break
                    }
                }
            }
            // A match from the first pass ends the search over services before the fallback runs
            // for this service.
            if (chosen != null) break
            // Fallback for a known service: notify/indicate as read, write/write-no-response as write.
            val chars = service.characteristics.toList()
            val readChar = chars.firstOrNull {
                (it.properties and
                    (BluetoothGattCharacteristic.PROPERTY_NOTIFY or
                        BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0
            }
            val writeChar = chars.firstOrNull {
                (it.properties and
                    (BluetoothGattCharacteristic.PROPERTY_WRITE or
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0
            }
            // The fallback takes any characteristics of a listed service: the first with notify or
            // indicate reads, and the first with write or write-no-response writes, which may be
            // the same characteristic.
            if (readChar != null && writeChar != null &&
                candidates.any { (svc, _) -> svc.equals(serviceUuid, ignoreCase = true) }
            ) {
                chosen = readChar to writeChar
                break
            }
        }

        // The error message is set before markReady, so it is already in place when the latch
        // opens.
        if (chosen == null) {
            owner.errorMessage = "This BLE device does not expose an ELM line channel."
            BleTransport.markReady(owner)
        } else {
            // Writes always go to the second element; setting it also turns later disconnects into
            // buffer closes.
            owner.lineCharacteristic = chosen.second
            gatt.setCharacteristicNotification(chosen.first, true)
            // Notification is enabled locally and then through the descriptor found by
            // TransportFactory.cccdUuid. If the descriptor is missing or its write cannot be
            // started, the latch opens at once; otherwise onDescriptorWrite opens it.
            val descriptor = chosen.first.getDescriptor(TransportFactory.cccdUuid)
            if (descriptor != null) {
                @Suppress("DEPRECATION")
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                @Suppress("DEPRECATION")
                if (!gatt.writeDescriptor(descriptor)) BleTransport.markReady(owner)
            } else {
                BleTransport.markReady(owner)
            }
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("API 33 compat")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
    ) {
        // The older form reads the value off the characteristic, and a null value appends nothing.
        characteristic.value?.let { owner.buffer.append(it) }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
    ) {
        owner.buffer.append(value)
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int,
    ) {
        // Opens the latch whatever the status, so a failed descriptor write still ends setup.
        BleTransport.markReady(owner)
    }
}
