/*
 * Opens adapter links. A BLE transport is kept only once its ready latch fires. RFCOMM gets a
 * reflective channel-1 fallback, and a TCP socket has its greeting bytes drained before use. USB
 * helpers locate bulk endpoints and send serial setup control transfers, raising LinkLost on a
 * negative result. On failure, the connect paths close the socket or transport they opened and
 * raise LinkLost.
 */
package elm.transport

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.TransportTimeout
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.max

object TransportFactory {
    val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    val cccdUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Keeps the last bulk IN endpoint and the last other bulk endpoint it sees. It returns null
     * unless both were found, so an interface with bulk traffic in only one direction is rejected.
     */
    fun findBulkEndpoints(intf: UsbInterface): Pair<UsbEndpoint, UsbEndpoint>? {
        var `in`: UsbEndpoint? = null
        var out: UsbEndpoint? = null
        for (i in 0..<intf.endpointCount) {
            val endpoint = intf.getEndpoint(i)
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) `in` = endpoint
                else out = endpoint
            }
        }
        if (`in` != null && out != null) {
            return Pair(`in`, out)
        } else {
            return null
        }
    }

    @Throws(InterruptedException::class, LinkLost::class)
    fun connectBle(context: Context, device: BluetoothDevice): BleTransport {
        val transport = BleTransport(context, device)
        if (
            !transport.readyLatch.await(12, TimeUnit.SECONDS) ||
                transport.lineCharacteristic == null
        ) {
            val message =
                transport.errorMessage ?: "BLE connect failed. The adapter did not open an ELM line."
            transport.close()
            throw LinkLost(message)
        }
        return transport
    }

    @Throws(IOException::class, LinkLost::class)
    fun connectRfcomm(device: BluetoothDevice): StreamTransport {
        var socket: BluetoothSocket? = null
        val connected: BluetoothSocket =
            try {
                socket = device.createRfcommSocketToServiceRecord(sppUuid)
                socket.connect()
                socket
            } catch (error: Exception) {
                // The first socket is closed before the fallback is tried.
                try {
                    socket?.close()
                } catch (_: Exception) {}
                try {
                    // Fall back to channel 1 through the hidden createRfcommSocket method.
                    val create =
                        device.javaClass.getMethod("createRfcommSocket", Integer.TYPE).invoke(device, 1)
                            as BluetoothSocket
                    socket = create
                    create.connect()
                    create
                } catch (secondError: Exception) {
                    try {
                        socket?.close()
                    } catch (_: Exception) {}
                    // The fallback's error message wins, then the first attempt's, then the fixed
                    // text.
                    val message =
                        secondError.message ?: error.message ?: "The RFCOMM channel was refused."
                    throw LinkLost("Bluetooth connect failed. $message")
                }
            }
        return StreamTransport(
            connected.inputStream,
            connected.outputStream,
            { connected.close() },
        )
    }

    fun connectWifi(port: Int, host: String): WifiTransport {
        val socket = Socket()
        try {
            // The timeout works out to 5000 ms; the max only keeps it at or above 1000 ms.
            socket.connect(InetSocketAddress(host, port), kotlin.math.max((5.0 * 1000).toInt(), 1000))
            socket.tcpNoDelay = true
            // Drain whatever the adapter sends right after connecting.
            val deadline = System.currentTimeMillis() + 300L
            val buffer = ByteArray(512)
            val input = socket.getInputStream()
            while (System.currentTimeMillis() < deadline) {
                // Each read waits only for the time left before the deadline, floored at 1 ms
                // because a zero timeout would block indefinitely. For example, with 120 ms left
                // the timeout becomes 120.
                socket.soTimeout = max((deadline - System.currentTimeMillis()).toInt(), 1)
                try {
                    if (input.read(buffer) < 0) break
                } catch (_: SocketTimeoutException) {
                    break
                }
            }
            // Zero restores blocking reads with no timeout before the socket is handed to
            // WifiTransport.
            socket.soTimeout = 0
            return WifiTransport(socket)
        } catch (e: LinkLost) {
            try {
                socket.close()
            } catch (_: Exception) {}
            throw e
        } catch (e: TransportTimeout) {
            throw e
        } catch (e: Exception) {
            try {
                socket.close()
            } catch (_: Exception) {}
            throw LinkLost("WiFi connect failed to $host:$port. ${e.message ?: "No route to the adapter."}")
        }
    }

    @Throws(LinkLost::class)
    fun setupCdcAcm(connection: UsbDeviceConnection, device: UsbDevice, usbInterface: UsbInterface) {
        // Starts from the given interface's id. Each device interface of class 2 is claimed with
        // force, and the last one found supplies the number used below.
        var interfaceNumber = usbInterface.id
        for (i in 0..<device.interfaceCount) {
            val intf = device.getInterface(i)
            if (intf.interfaceClass == 2) {
                connection.claimInterface(intf, true)
                interfaceNumber = intf.id
            }
        }
        // Line coding: 38400 baud, 1 stop bit, no parity, 8 data bits.
        val coding = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
        coding.putInt(38400)
        coding.put(0)
        coding.put(0)
        coding.put(8)
        val lineCoding =
            connection.controlTransfer(0x21, 0x20, 0, interfaceNumber, coding.array(), 7, 1000)
        // Raise DTR and RTS.
        connection.controlTransfer(0x21, 0x22, 0x03, interfaceNumber, null, 0, 1000)
        // Checked only after the DTR/RTS request, which is sent regardless; that request's own
        // result is never checked.
        if (lineCoding < 0) throw LinkLost("USB serial failed: CDC line coding was rejected.")
    }

    @Throws(LinkLost::class)
    fun setupCh340(connection: UsbDeviceConnection, request: Int, value: Int, interfaceNumber: Int) {
        // Vendor control transfer with no data stage and a 1000 ms timeout, using the caller's
        // request, value and interface number.
        val result =
            connection.controlTransfer(0x40, request, value, interfaceNumber, null, 0, 1000)
        if (result < 0) throw LinkLost("USB serial failed: the CH340 rejected setup.")
    }

    @Throws(LinkLost::class)
    fun setupFtdi(connection: UsbDeviceConnection, request: Int, value: Int, interfaceNumber: Int) {
        // Same transfer as setupCh340; only the error text differs.
        val result =
            connection.controlTransfer(0x40, request, value, interfaceNumber, null, 0, 1000)
        if (result < 0) throw LinkLost("USB serial failed: the FTDI adapter rejected setup.")
    }
}
