/*
 * Summarizes one scan: timestamp string, mil flag, fault count, optional top severity and
 * mechanic.
 */
package app.garage

data class ScanSummary(
    val id: Long,
    val at: String,
    val mil: Boolean,
    val faultCount: Int,
    val topSeverity: String?,
    val mechanic: Mechanic?,
)
