/*
 * Talks to an ELM adapter over USB bulk endpoints on an opened connection. readUntilPrompt polls
 * the in endpoint in slices until a '>' arrives or time runs out. write pushes the data through
 * the out endpoint in as many transfers as it takes.
 */
package elm.transport

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.TransportTimeout
import java.io.ByteArrayOutputStream

class UsbTransport(
    val connection: UsbDeviceConnection,
    val outEndpoint: UsbEndpoint,
    val inEndpoint: UsbEndpoint,
    val chipType: ChipType,
    val usbInterface: UsbInterface,
) : ElmTransport {

    override fun close() {
        try {
            // Each step is tried on its own, so a failure releasing the interface still lets the
            // connection close.
            connection.releaseInterface(usbInterface)
        } catch (_: Exception) {
        }
        try {
            connection.close()
        } catch (_: Exception) {
        }
    }

    override fun readUntilPrompt(timeoutSeconds: Double): ByteArray {
        val deadline = System.currentTimeMillis() + (timeoutSeconds * 1000.0).toLong()
        val response = ByteArrayOutputStream()
        val buf = ByteArray(512)
        while (System.currentTimeMillis() < deadline) {
            val remaining = (deadline - System.currentTimeMillis()).toInt()
            // Each transfer waits between 1 ms and 1500 ms, so a 3 s read makes at least two
            // passes.
            val timeout = remaining.coerceIn(1, 1500)
            val n = connection.bulkTransfer(inEndpoint, buf, buf.size, timeout)
            if (n > 0) {
                // FTDI prepends 2 status bytes to every packet.
                val start = if (chipType == ChipType.FTDI && n > 2) 2 else 0
                val chunk = buf.copyOfRange(start, n)
                if (chunk.isNotEmpty()) response.write(chunk)
                if (response.toByteArray().indexOf('>'.code.toByte()) >= 0) {
                    return response.toByteArray()
                }
            }
        }
        // Bytes received without a prompt are returned at the deadline; only an empty result
        // raises TransportTimeout.
        val data = response.toByteArray()
        if (data.isEmpty()) throw TransportTimeout("USB adapter sent no prompt.")
        return data
    }

    override fun write(data: ByteArray) {
        var offset = 0
        while (offset < data.size) {
            // Transfers may be partial, so offset advances by the count sent each time; a zero or
            // negative count ends with LinkLost.
            val n = connection.bulkTransfer(outEndpoint, data, offset, data.size - offset, 1000)
            if (n <= 0) throw LinkLost("USB write failed.")
            offset += n
        }
    }
}
