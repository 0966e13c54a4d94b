/*
 * Connects the hub to the simulated adapter over each physical link the app supports, using
 * Robolectric's Bluetooth and USB shadows plus the two shadows registered in Config. Each test
 * sets up the far end of its link before opening the connect screen. For Bluetooth that is an
 * RFCOMM socket whose streams a thread serves; for BLE, a GATT object whose writes and
 * notifications pass through SimulatedGattLine; for USB, a device whose transfers pass through
 * SimulatedUsbLine. Every test ends when the bay reports connected and its identity names the
 * adapter chip, which shows the app's opening exchange reached the simulated adapter.
 */
package app.advanced

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.util.UUID
import kotlin.concurrent.thread
import net.mivalin.elmbridge.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.adapter.SimulatedElm327

/** Readers on Bluetooth, Bluetooth LE and USB, on Robolectric's stand-ins for the radios and the USB host. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE, shadows = [SimulatedUsbLine::class, SimulatedGattLine::class])
class ReaderLinksTest {
    private val hub = HubDriver()

    @get:Rule
    val rule = hub.rule

    /**
     * Looks the adapter up on each use through BluetoothManager; `!!` fails the test if the
     * service is absent.
     */
    private val bluetooth get() = hub.app.getSystemService(BluetoothManager::class.java)!!.adapter

    /**
     * Grants the runtime permissions newer Android requires before an app may list bonded devices
     * or scan.
     */
    private fun grantBluetooth() =
        shadowOf(hub.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)

    /**
     * getRemoteDevice gives the device for an address, and its name is set on the shadow because
     * the app sorts readers by name.
     */
    private fun device(address: String, name: String): BluetoothDevice =
        bluetooth.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    @Test
    fun aPairedAdapterIsListedAndConnectsOverRfcomm() {
        grantBluetooth()
        val obd = device("00:1D:A5:68:98:8B", "OBDII")
        // Both devices are bonded, so the screen must filter by name rather than by pairing.
        shadowOf(bluetooth).setBondedDevices(setOf(obd, device("11:22:33:44:55:66", "Headset")))
        // The RFCOMM socket the app will open, with the simulated adapter behind its streams.
        val socket = shadowOf(obd.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        val adapter = SimulatedElm327(hub.car)
        // serve reads what the app writes from outputStreamSink and answers into
        // inputStreamFeeder; the thread is a daemon so it cannot keep the test JVM alive.
        thread(isDaemon = true) { adapter.serve(socket.outputStreamSink, socket.inputStreamFeeder) }
        hub.show()
        hub.open("tools", "connect")
        hub.waitForText("OBDII")
        // A device not named like an adapter stays behind the other-devices toggle.
        assertTrue(!hub.shows("Headset"))
        hub.tapText("Connect")
        // connected means the reader answered the app's setup commands.
        hub.waitFor { hub.bay.state.value.status == "connected" }
        assertTrue(hub.bay.state.value.identity.contains("ELM327"))
    }

    @Test
    fun aBleScanListsTheAdaptersItHearsAndOneConnectsOverGatt() {
        grantBluetooth()
        val scanner = shadowOf(bluetooth.bluetoothLeScanner)
        // The scan records are empty, so the name on each device is all the app can filter on.
        scanner.addScanResult(ScanResult(device("C0:FF:EE:00:00:01", "VLINK-BLE"), ScanRecord.parseFromBytes(ByteArray(0)), -50, 0L))
        scanner.addScanResult(ScanResult(device("C0:FF:EE:00:00:02", "Watch"), ScanRecord.parseFromBytes(ByteArray(0)), -60, 0L))
        hub.show()
        hub.open("tools", "connect")
        hub.tapText("Look for readers")
        // Waits both for results and for busy to clear, so the list checked below is complete; 15
        // s allows for the whole scan.
        hub.waitFor(15_000) { hub.bay.state.value.ble.isNotEmpty() && hub.bay.state.value.busy.isEmpty() }
        // Only the reader remains, as a name-to-address pair; the other device is filtered out.
        assertEquals(listOf("VLINK-BLE" to "C0:FF:EE:00:00:01"), hub.bay.state.value.ble)
        hub.waitForText("VLINK-BLE")

        // The reader offers the FFE0 serial service; its FFE1 line writes and notifies.
        SimulatedGattLine.last = null
        // Clearing last just above lets the wait below see only the link this connect opens.
        SimulatedGattLine.adapter = SimulatedElm327(hub.car)
        // Index 1 picks the second Connect button on the screen.
        hub.tapText("Connect", 1)
        hub.waitFor { SimulatedGattLine.last != null }
        val gatt = SimulatedGattLine.last!!
        val line = BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
        // 2902 is the Client Characteristic Configuration descriptor, which the app writes to turn
        // notifications on.
        line.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        // Registering the service as discoverable lets the app's service discovery find the serial
        // service and its line.
        gatt.addDiscoverableService(BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(line) })
        // The connected state is delivered through the callback the app registered, together with
        // the real GATT object, which is what the app reacts to.
        gatt.gattCallback.onConnectionStateChange(gatt.real, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        hub.waitFor { hub.bay.state.value.status == "connected" }
        assertTrue(hub.bay.state.value.identity.contains("ELM327"))
    }

    @Test
    fun aUsbAdapterAsksForPermissionThenConnects() {
        grantBluetooth()
        // Resets the shared adapter, setup log and reply queue, which live in a companion object
        // and would otherwise carry over between tests.
        SimulatedUsbLine.reset(SimulatedElm327(hub.car))
        // A CDC-ACM reader: a communications interface and a data interface with bulk endpoints.
        val data = UsbInterface(1, 0, "data", 10, 0, 0).apply {
            // 0x81 has the direction bit set, so it is the bulk IN endpoint, and 0x02 is bulk OUT;
            // both carry 64-byte packets.
            setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        }
        // Class 2, subclass 2, protocol 1 is the CDC communications interface and class 10 the CDC
        // data interface, which together present a CDC-ACM serial device.
        val comm = UsbInterface(0, 0, "comm", 2, 2, 1).apply { setEndpoints(arrayOf()) }
        val config = UsbConfiguration(1, "cdc", 0, 50).apply { setInterfaces(arrayOf(comm, data)) }
        val reader = UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 2, 0, 0, "Maker", "USB OBD", "1.0",
            arrayOf(config), null, false, false, false, false, false).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = "0001"
        })
        val usb = shadowOf(hub.app.getSystemService(UsbManager::class.java))
        // The device is added without permission, so the app must request it before opening the
        // device.
        usb.addOrUpdateUsbDevice(reader, false)
        hub.show()
        hub.open("tools", "connect")
        hub.waitForText("USB OBD")
        // The second connect button, under the Wi-Fi one.
        hub.tapText("Connect", 1)
        // The permission request goes out; the user's yes comes back as the broadcast.
        usb.addOrUpdateUsbDevice(reader, true)
        // setPackage limits the broadcast to this app, whose receiver for
        // ScanSession.USB_PERMISSION handles it.
        hub.app.sendBroadcast(Intent(app.session2.ScanSession.USB_PERMISSION).setPackage(hub.app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, reader).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        hub.waitFor { hub.bay.state.value.status == "connected" }
        // CDC-ACM line coding (0x20) and DTR/RTS (0x22) were set.
        assertTrue(SimulatedUsbLine.setup.containsAll(listOf(0x20, 0x22)))
        assertTrue(hub.bay.state.value.identity.contains("ELM327"))
    }
}
