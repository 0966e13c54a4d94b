package net.mivalin.elmbridge.obd

/** What the scan is doing right now, for the screen to show. */
object ScanPhase {
    const val SIGNALS = "signals"

    /**
     * Only one listener at a time; listening again replaces the earlier one.
     */
    @Volatile private var listener: ((String) -> Unit)? = null

    /** Listen to phase changes. Null detaches. */
    fun listen(block: ((String) -> Unit)?) { listener = block }

    /** A short label of what the scan is doing now. */
    fun say(phase: String) { listener?.invoke(phase) }
}
