package net.mivalin.elmbridge.obd

/**
 * In-memory transport: a write is passed through [ScriptedAdapter] at once
 * and its reply is appended to the pending buffer, which [readUntilPrompt]
 * hands back. Throws [TransportTimeout] when nothing is pending.
 */
class MemoryTransport(private val adapter: ScriptedAdapter) : ElmTransport {

    private var pending = ByteArray(0)

    override fun write(data: ByteArray) {
        // Trailing CR/LF is stripped so the adapter sees the bare command, e.g. "ATZ\r\n" becomes
        // "ATZ".
        val command = latin1(data).replace(Regex("[\\r\\n]+$"), "")
        pending += latin1(adapter.handle(command))
    }

    @Throws(TransportTimeout::class)
    override fun readUntilPrompt(timeoutSec: Double): ByteArray {
        // The whole buffer is returned and emptied, so a second read with no write between times
        // out.
        val end = pending.lastIndex
        if (end < 0) throw TransportTimeout("simulated adapter sent no prompt")
        val head = pending.copyOfRange(0, end + 1)
        pending = pending.copyOfRange(end + 1, pending.size)
        return head
    }

    override fun close() {
        pending = ByteArray(0)
    }
}
