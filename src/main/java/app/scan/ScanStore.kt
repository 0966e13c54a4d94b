/*
 * Holds the last saved scan-target list in memory and on disk as JSON, together with its save
 * time. save updates memory first and then writes the file; fetch reloads both fields from the
 * file. Until one of the two runs, value is null and savedAt is 0.
 */
package app.scan

import app.garage.ScanTargetInfo
import app.scan2.DtcUtils
import java.io.File
import net.mivalin.elmbridge.json.Json

/**
 * The last good list of scan targets: kept in memory and in [file] (scan-bay.json) with the time
 * it was saved, so [ScanRepository] can answer from it when fresh or when the server can't be
 * reached.
 */
class ScanStore(private val file: File, val clock: () -> Long = System::currentTimeMillis) {
    /** The list in memory; null until one is saved or read from the file. */
    @Volatile
    var value: List<ScanTargetInfo>? = null
        private set

    /**
     * Milliseconds from clock at the last save, or the value read from the file; 0 when unknown.
     */
    @Volatile
    var savedAt: Long = 0L
        private set

    /** Reads the saved list from the file into memory; null when there is none or it can't be read. */
    @Suppress("UNCHECKED_CAST")
    fun fetch(): List<ScanTargetInfo>? {
        // A missing file, bad JSON or a top level that is not an object all end as null, and value
        // and savedAt stay unchanged.
        val saved = try {
            Json.parse(file.readText()) as? Map<String, Any?>
        } catch (e: Exception) {
            null
        } ?: return null
        // Entries that are not objects are dropped. A missing or non-list cars field returns null
        // before any field is touched.
        val cars = (saved["cars"] as? List<*>)?.mapNotNull { (it as? Map<String, Any?>)?.let(DtcUtils::parseVehicle) }
            ?: return null
        // A missing saved_at becomes 0, so the list carries the epoch as its save time.
        savedAt = (saved["saved_at"] as? Number)?.toLong() ?: 0L
        value = cars
        return cars
    }

    fun save(list: List<ScanTargetInfo>) {
        value = list
        // savedAt comes from the injected clock, and the same value is written to the file below.
        savedAt = clock()
        // Only these seven fields are written. fetch rebuilds each entry from them through
        // DtcUtils.parseVehicle.
        val cars = list.map {
            linkedMapOf(
                "id" to it.id, "vin" to it.vin, "plate" to it.plate, "nickname" to it.nickname,
                "make" to it.make, "model" to it.model, "customer" to it.customerName,
            )
        }
        // The list in memory still serves this run when the file can't be written.
        try {
            file.writeText(Json.encode(linkedMapOf("saved_at" to savedAt, "cars" to cars)))
        } catch (e: Exception) {
        }
    }
}

/** The repository's name for the store. */
typealias ScanTargetCache = ScanStore
