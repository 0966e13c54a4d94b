package app.vehicle

import app.scan.BluetoothReaderChecker as CarLinks
import app.scan.ScanPrefs as CarMemory
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.readVinFromAdapter

/**
 * The car's memory and link stores, handed to the vehicle form.
 */
class CarVin(
    val memory: CarMemory,
    val links: CarLinks,
) {
    /**
     * Reads the VIN through the preferred reader: the default one, else the one last used. No
     * reader, a link that won't open or a failed read give [VinUnavailable]; a car that answers
     * without a VIN gives [NoVin]. The link is closed on every path.
     */
    suspend fun readVin(): VinField {
        val pref = memory.loadDefaultChoice() ?: memory.loadChoice() ?: return VinUnavailable
        val session: ElmTransport = try {
            links.checkReaderAsync(pref)
        } catch (e: Exception) {
            return VinUnavailable
        }
        return try {
            val vin = readVinFromAdapter(session)
            if (!vin.isNullOrBlank()) VinValue(vin) else NoVin
        } catch (e: Exception) {
            VinUnavailable
        } finally {
            // A failure to close never replaces the outcome.
            runCatching { session.close() }
        }
    }
}
