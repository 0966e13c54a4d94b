/*
 * Decides whether a reader can be tried, then opens its ELM link. connect looks only at the chosen
 * kind and the default Bluetooth adapter. open builds the transport: it splits a Wi-Fi address
 * into host and port, tries classic and then BLE for Bluetooth, and reports failures as LinkLost.
 * checkReaderAsync moves that blocking open onto the IO dispatcher.
 */
package app.scan

import android.bluetooth.BluetoothAdapter
import android.content.Context
import elm.transport.TransportFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.WIFI_PORT

/** What the phone's Bluetooth allows before a reader is opened. */
enum class ConnectAttempt {
    Ready,
    BluetoothOff,
    Unsupported,
}

/** Checks the phone's Bluetooth for a reader and opens the link to it. */
class BluetoothReaderChecker(val context: Context?) {

    /** Only a Bluetooth reader needs the phone's Bluetooth; every other reader is ready. */
    fun connect(choice: ReaderChoice): ConnectAttempt {
        if (choice.kind != ReaderType.Bluetooth) return ConnectAttempt.Ready
        // A device with no Bluetooth adapter reports Unsupported rather than BluetoothOff.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return ConnectAttempt.Unsupported
        return if (adapter.isEnabled) ConnectAttempt.Ready else ConnectAttempt.BluetoothOff
    }

    /** Opens the reader's link; blocks until it is up or fails with [LinkLost]. */
    fun open(choice: ReaderChoice): ElmTransport {
        val address = choice.address
        return when (choice.kind) {
            ReaderType.Wifi -> {
                // The address is "host:port"; a missing part falls back to the usual ELM WiFi defaults.
                val host = address.substringBefore(':').ifBlank { "192.168.0.10" }
                // Without a colon, the whole address is the host and the port defaults; a
                // port that is not a number also falls back to WIFI_PORT.
                val port = address.substringAfter(':', "").toIntOrNull() ?: WIFI_PORT
                // Example: "reader:35001" gives host "reader" and port 35001, while ":35001" keeps
                // the port and takes the default host. TransportFactory takes the port before the
                // host.
                TransportFactory.connectWifi(port, host)
            }
            ReaderType.Bluetooth -> {
                // Unlike connect, open reports a missing adapter as LinkLost with the
                // Bluetooth-off message.
                val adapter = BluetoothAdapter.getDefaultAdapter() ?: throw LinkLost("Bluetooth is off.")
                // getRemoteDevice throws IllegalArgumentException for a malformed MAC address,
                // before either connect is tried.
                val device = adapter.getRemoteDevice(address)
                // A null context ends the attempt here, before classic is tried, because the BLE
                // fallback needs the context.
                val context = context
                    ?: throw LinkLost("Bluetooth is unavailable on this phone.")
                // Classic (RFCOMM) is tried first and returned at once if it opens; BLE is the
                // fallback, and its failure is the one reported.
                try {
                    return TransportFactory.connectRfcomm(device)
                } catch (_: Throwable) {
                }
                // On success the inner return leaves open with the BLE transport, so only a
                // failure is ever assigned to failure.
                val failure = try {
                    return TransportFactory.connectBle(context, device)
                } catch (throwable: Throwable) {
                    throwable
                }
                // Example: a last failure with message "timeout" gives "...over Bluetooth:
                // timeout"; no message gives a full stop.
                val reason = failure.message?.let { ": $it" } ?: "."
                throw LinkLost("The reader paired but would not talk over Bluetooth$reason")
            }
            // A simulated choice always fails to open here.
            ReaderType.Simulated -> throw LinkLost("Simulated adapter is unavailable.")
        }
    }

    /** [open] off the main thread. */
    suspend fun checkReaderAsync(choice: ReaderChoice): ElmTransport = withContext(Dispatchers.IO) { open(choice) }
}

/** The session's name for the checker. */
typealias LinkPicker = BluetoothReaderChecker

/** The main scaffold's name for the checker. */
typealias ScanConnector = BluetoothReaderChecker
