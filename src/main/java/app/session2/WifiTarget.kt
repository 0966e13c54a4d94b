/*
 * Defers a Wi-Fi connect: invoking it opens the link and blocks the caller. TransportFactory takes
 * the port before the host.
 */
package app.session2

import elm.transport.TransportFactory
import net.mivalin.elmbridge.obd.ElmTransport

/** Opens the TCP link to a Wi-Fi adapter at [host]:[port]; the connect runs it on the scan executor. */
class WifiTarget(private val host: String, private val port: Int) : () -> ElmTransport {
    override fun invoke(): ElmTransport = TransportFactory.connectWifi(port, host)
}
