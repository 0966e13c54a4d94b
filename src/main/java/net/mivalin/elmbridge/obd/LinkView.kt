package net.mivalin.elmbridge.obd

/**
 * Snapshot of a live session: its label, identity and start time.
 */
data class LinkView(
    val label: String,
    val identity: String,
    val since: Long,
)
