/*
 * Holds one immutable snapshot of a bay session's connection, scan, trip, catalog and garage data,
 * with defaults that describe a fresh, disconnected, unread session. Changes are made by copying
 * with new values, and the aliases at the end are computed getters over the stored fields, so they
 * always agree with them.
 */
package app.session2

import net.mivalin.elmbridge.data.PidSpec
import net.mivalin.elmbridge.data.ProfileSpec

data class BayState(
    val status: String = "disconnected",
    val detail: String = "Not connected",
    val identity: String = "",
    val busy: String = "",
    val notice: String = "",
    val scan: Map<String, Any?>? = null,
    val samples: List<Map<String, Any?>> = emptyList(),
    val alerts: List<String> = emptyList(),
    val uploadNote: String = "",
    val paired: List<Pair<String, String>> = emptyList(),
    val usb: List<Pair<String, String>> = emptyList(),
    val ble: List<Pair<String, String>> = emptyList(),
    val other: List<Pair<String, String>> = emptyList(),
    val bondedNames: List<String> = emptyList(),
    val deskScanId: Int? = null,
    val tripDistance: String = "not read",
    val tripFuel: String = "not read",
    val tripOdo: String = "not read",
    val tripRunning: Boolean = false,
    val accel100: String = "",
    val accel60: String = "",
    val serverExpected: List<String> = emptyList(),
    val serverPackNote: String = "",
    val deskProfiles: List<ProfileSpec> = emptyList(),
    val deskCustoms: List<PidSpec> = emptyList(),
    val catalogMakes: List<String> = emptyList(),
    val catalogModels: List<String> = emptyList(),
    val catalogNote: String = "",
    val customers: List<Map<String, Any?>> = emptyList(),
    val garageVehicles: List<Map<String, Any?>> = emptyList(),
    val garageJobs: List<Map<String, Any?>> = emptyList(),
    val garageParts: List<Map<String, Any?>> = emptyList(),
    val garageIssues: List<Map<String, Any?>> = emptyList(),
    val garageNote: String = "",
    val catalogShown: List<Any?> = emptyList(),
    /** Milliseconds the live loop has run, and whether it is streaming. */
    val elapsed: Long = 0L,
    val streaming: Boolean = false,
    /** The last clear's report from the adapter. */
    val clearReport: Map<String, Any?>? = null,
) {
    // The names the hub's screens read the same fields under.
    val message: String get() = notice
    // readings turns a missing scan into an empty map, while reading and lastScan keep the null,
    // so their callers must check for it.
    val readings: Map<String, Any?> get() = scan ?: emptyMap()
    val uploaded: String get() = uploadNote
    val connection: String get() = status
    val reading: Map<String, Any?>? get() = scan
    val lastScan: Map<String, Any?>? get() = scan
    // readStatus and activeCommand both read busy, and connection and node both read status; for
    // example copy(busy = "reading") makes both of the first pair return "reading".
    val readStatus: String get() = busy
    val activeCommand: String get() = busy
    val pidCustoms: List<PidSpec> get() = deskCustoms
    val presetProfiles: List<ProfileSpec> get() = deskProfiles
    val node: String get() = status
}
