/*
 * Holds one customer list row; lastScan may be null, and vehicles entries are untyped and
 * nullable.
 */
package app.garage

data class CustomerRow(
    val id: Long,
    val name: String,
    val phone: String,
    val vehicleCount: Int,
    val lastScan: LastScan?,
    val updatedAt: String,
    val notes: String,
    val plates: List<String>,
    val vehicles: List<Any?>,
)
