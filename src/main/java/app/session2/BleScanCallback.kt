/*
 * Adds to the shared map each scanned BLE device that advertises a service UUID with one of three
 * prefixes or whose name contains one of four keywords, keyed by device address.
 */
package app.session2

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

internal class BleScanCallback(
    private val devices: LinkedHashMap<String, String> ) : ScanCallback() {

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val uuids = result.scanRecord?.serviceUuids
            ?.map { it.uuid.toString() }
            .orEmpty()

        val name =
            result.device.name
                ?: result.scanRecord?.deviceName
                ?: ""

        val hasTargetService = uuids.any { uuid ->
            uuid.startsWith("0000ffe0") ||
                    uuid.startsWith("0000fff0") ||
                    uuid.startsWith("6e400001")
        }

        val upperName = name.uppercase()
        // Matching ignores case: "vLink-2" upper-cases to "VLINK-2" and matches.
        val hasTargetName = listOf("OBD", "ELM", "VGATE", "VLINK").any { upperName.contains(it) }

        if (hasTargetService || hasTargetName) {
            // A repeat sighting overwrites the label without moving the entry in LinkedHashMap
            // order; a blank name falls back to the address.
            devices[result.device.address] =
                name.ifBlank { result.device.address }
        }
    }
}
