/*
 * Adapts an input/output stream pair to ElmTransport. A daemon reader thread started in the
 * constructor fills a PromptBuffer. Writes are flushed straight to the output, and reads wait on
 * the buffer for a prompt. close marks the buffer closed and then runs the closer.
 */
package elm.transport

import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.TransportTimeout
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class StreamTransport(
    val input: InputStream,
    val out: OutputStream,
    val closer: () -> Unit,
) : ElmTransport {
    /**
     * Must stay declared above the init block. Property initializers and init blocks run in order,
     * and the thread started there reads this buffer.
     */
    val buffer = PromptBuffer()

    init {
        val thread = Thread(BackgroundTask(0, this))
        thread.isDaemon = true
        thread.start()
    }

    override fun write(data: ByteArray) {
        try {
            out.write(data)
            out.flush()
        } catch (error: Exception) {
            throw LinkLost("The adapter link closed while writing. ${error.message.orEmpty()}".trim())
        }
    }

    @Throws(IOException::class, InterruptedException::class, LinkLost::class, TransportTimeout::class)
    override fun readUntilPrompt(timeoutSeconds: Double): ByteArray {
        // Seconds become whole milliseconds, so 2.5 waits 2500 ms.
        return buffer.awaitPrompt((timeoutSeconds * 1000).toLong())
    }

    override fun close() {
        buffer.markClosed()
        try {
            closer.invoke()
        } catch (_: Exception) {}
    }
}
