/*
 * Splits a byte stream into prompt-terminated replies. append and markClosed both notify the
 * monitor, and awaitPrompt keeps any bytes after the prompt for the next call.
 */
package elm.transport

import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.TransportTimeout
import java.io.ByteArrayOutputStream

/**
 * GATT callbacks append while a reader waits on lock until the data holds the '>' prompt.
 */
class PromptBuffer {
    val buffer = ByteArrayOutputStream()
    val lock = Object()
    @Volatile var closed = false

    fun append(data: ByteArray) {
        // Empty chunks are dropped without waking the reader.
        if (data.isEmpty()) return
        synchronized(lock) {
            buffer.write(data)
            lock.notifyAll()
        }
    }

    fun markClosed() {
        synchronized(lock) {
            closed = true
            lock.notifyAll()
        }
    }

    fun awaitPrompt(timeoutMs: Long): ByteArray {
        val deadline = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while (true) {
                val data = buffer.toByteArray()
                val promptIndex = data.indexOf('>'.code.toByte())
                if (promptIndex >= 0) {
                    // Example: buffered "41 0C>AT" returns "41 0C>" and keeps "AT" for the next
                    // call.
                    val response = data.copyOfRange(0, promptIndex + 1)
                    val rest = data.copyOfRange(promptIndex + 1, data.size)
                    buffer.reset()
                    if (rest.isNotEmpty()) buffer.write(rest)
                    return response
                }
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) {
                    // At the deadline, partial data without a prompt is returned and cleared. Only
                    // an empty buffer raises an error: LinkLost if closed, TransportTimeout
                    // otherwise.
                    if (data.isNotEmpty()) {
                        buffer.reset()
                        return data
                    }
                    if (closed) throw LinkLost("The adapter closed the connection.")
                    throw TransportTimeout("The adapter sent no prompt.")
                }
                lock.wait(remaining)
                // A close ends the wait early only when nothing is buffered; otherwise the loop
                // rescans and may return partial data at the deadline.
                if (closed && buffer.size() == 0) {
                    throw LinkLost("The adapter closed the connection.")
                }
            }
        }
    }
}
