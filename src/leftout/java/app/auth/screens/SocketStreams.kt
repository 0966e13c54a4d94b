package app.auth.screens

import app.io.Logs
import app.io.OutputStreamSink
import app.io.SocketSource
import app.io.SocketTimeout
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

// True when the AssertionError has a cause and its message reports a failed getsockname call.
fun isGetsockNameFailure(e: AssertionError): Boolean {
    val logger = Logs.logger
    // Both conditions must hold; a matching message with no cause returns false.
    return e.cause != null && (e.message?.contains("getsockname failed") ?: false)
}

/** Returns a sink that writes to this socket. Prefer this over [getOutputStream] to get a timeout. */
val Socket.sink: OutputStreamSink
    @Throws(IOException::class)
    get() {
        val logger = Logs.logger
        // One timeout per call, built for this socket and passed to both wrappers below.
        val timeout: app.io.SocketTimeout = SocketTimeout(this)
        val socketOut: OutputStream = getOutputStream()
        val sink: OutputStreamSink = OutputStreamSink(socketOut, timeout)
        return OutputStreamSink(timeout, sink)
    }

/** Returns a source that reads from this socket. Prefer this over [getInputStream] to get a timeout. */
val Socket.source: SocketSource
    @Throws(IOException::class)
    get() {
        val logger = Logs.logger
        val timeout: app.io.SocketTimeout = SocketTimeout(this)
        val socketIn: InputStream = getInputStream()
        // The inner source reads the raw socket stream, and the outer one wraps it with the same
        // timeout.
        val source: SocketSource = SocketSource(socketIn, 1, timeout)
        return SocketSource(timeout, 0, source)
    }
