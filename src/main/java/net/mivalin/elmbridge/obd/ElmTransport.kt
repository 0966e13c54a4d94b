package net.mivalin.elmbridge.obd

import java.io.IOException

/** What a transport can do for the OBD session. */
interface ElmTransport {
    /** Send raw bytes to the ELM327. */
    @Throws(LinkLost::class, InterruptedException::class)
    fun write(data: ByteArray)

    /** Read until the ELM prompt '>'. Throws TransportTimeout on timeout. */
    @Throws(IOException::class, InterruptedException::class, LinkLost::class, TransportTimeout::class)
    fun readUntilPrompt(timeoutSec: Double): ByteArray

    /** Close the link. */
    fun close()
}
