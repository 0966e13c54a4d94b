/*
 * Holds one pack's result counts, a budget-hit flag and a note.
 */
package app.scan

data class PackSummary(
    val slug: String,
    val answered: Int,
    val attempted: Int,
    val decoded: Int,
    val budgetHit: Boolean,
    val note: String,
)
