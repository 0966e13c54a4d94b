package net.mivalin.elmbridge.obd

/** The rows that were read plus bookkeeping counts. */
data class SignalReadout(
    val rows: List<Map<String, Any?>>,
    val attempted: Int,
    val answered: Int,
    val skipped: Int,
    val signalsRead: Int,
    val signalsAnswered: Int,
    val budgetHit: Boolean = false,
)
