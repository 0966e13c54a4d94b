package elm.transport

/**
 * Reader loop for a StreamTransport (action 0): runs until end of stream or any read error.
 * Either way the finally marks the buffer closed.
 */
class BackgroundTask(val action: Int, val arg: Any?) : Runnable {
    override fun run() {
        val buffer = ByteArray(1024)
        val promptBuffer = (arg as StreamTransport).buffer
        try {
            while (true) {
                val count = arg.input.read(buffer)
                if (count < 0) break
                // Copied because the read buffer is reused on the next pass; empty reads
                // add nothing.
                if (count > 0) promptBuffer.append(buffer.copyOf(count))
            }
        } catch (_: Exception) {
        } finally {
            promptBuffer.markClosed()
        }
    }
}
