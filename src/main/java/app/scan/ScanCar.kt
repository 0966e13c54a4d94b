/*
 * Holds a scan car's identity and customer fields and derives a display label and a search match
 * from them. Matching first does case-insensitive substring checks, then a prefix check on the
 * DtcUtils-normalised plate.
 */
package app.scan

import app.scan2.DtcUtils

data class ScanCar(
    val id: Long,
    val vin: String?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
    val customerName: String,
) {
    /**
     * Fallback order is nickname, then make and model, then plate, then VIN, then empty. For
     * example, a blank nickname with make " Ford " and model "" gives "Ford".
     */
    fun displayName(): String {
        var name = nickname.trim()
        if (name.isBlank()) {
            name = listOf(make, model)
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .joinToString(" ")
        }
        if (name.isBlank()) name = plate.trim()
        if (name.isBlank()) name = vin?.trim() ?: ""
        return name
    }

    fun matches(query: String): Boolean {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return true
        if (listOf(plate, nickname, make, model, customerName, vin ?: "")
                .any { field -> field.lowercase().contains(q) }
        ) {
            return true
        }
        val qd = DtcUtils.normalizeCode(query)
        // An empty normalised query would prefix-match every plate, so it returns false instead.
        if (qd.isEmpty()) return false
        return DtcUtils.normalizeCode(plate).startsWith(qd)
    }
}
