/*
 * Wraps a blocking reader call as a suspend function, so the session can run it over an open
 * transport without blocking its own thread.
 */
package app.scan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.mivalin.elmbridge.obd.ElmTransport

/**
 * The scan's connector: runs the blocking [read] over the open reader link on the IO dispatcher
 * and hands back what it read.
 */
class TransportCoroutine(private val read: (ElmTransport) -> Any?) : suspend (ElmTransport) -> Map<String, Any?> {
    /**
     * Only the outer type is checked. A null or non-Map result throws here, and key and value
     * types are never checked.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(transport: ElmTransport): Map<String, Any?> =
        withContext(Dispatchers.IO) { read(transport) as Map<String, Any?> }
}

/** The session's name for the connector. */
typealias TransportConnector = TransportCoroutine
