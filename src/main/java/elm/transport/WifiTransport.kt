/*
 * Carries the ELM link over a TCP socket, reading until a '>' appears and writing whole buffers
 * followed by a flush.
 */
package elm.transport

import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.TransportTimeout
import java.io.ByteArrayOutputStream
import java.net.Socket
import java.net.SocketTimeoutException

class WifiTransport(val socket: Socket) : ElmTransport {

    override fun close() {
        try {
            socket.close()
        } catch (_: Exception) {
        }
    }

    override fun readUntilPrompt(timeoutSeconds: Double): ByteArray {
        val deadline = System.nanoTime() + (timeoutSeconds * 1_000_000_000.0).toLong()
        val response = ByteArrayOutputStream()
        val buf = ByteArray(1024)
        while (System.nanoTime() < deadline) {
            // The socket timeout is reset before every read to the time left, at least 1 ms. For
            // example, a 2.5 s call first waits about 2500 ms, then only what remains after each
            // chunk.
            val remaining = ((deadline - System.nanoTime()) / 1_000_000).toInt().coerceAtLeast(1)
            socket.soTimeout = remaining
            try {
                val n = socket.getInputStream().read(buf)
                // End of stream means the peer closed the connection, so it is reported as
                // LinkLost rather than as a timeout.
                if (n < 0) throw LinkLost("The WiFi adapter closed the connection.")
                if (n > 0) {
                    response.write(buf, 0, n)
                    if (response.toByteArray().indexOf('>'.code.toByte()) >= 0) {
                        return response.toByteArray()
                    }
                }
            } catch (_: SocketTimeoutException) {
                // loop again until deadline
            }
        }
        // Any bytes read without a prompt are discarded here, and only the timeout is raised.
        throw TransportTimeout("WiFi adapter sent no prompt.")
    }

    override fun write(data: ByteArray) {
        try {
            socket.getOutputStream().write(data)
            socket.getOutputStream().flush()
        } catch (e: Exception) {
            // Every exception becomes LinkLost; trim removes the trailing space when the exception
            // has no message.
            throw LinkLost("WiFi write failed. ${e.message ?: ""}".trim())
        }
    }
}
