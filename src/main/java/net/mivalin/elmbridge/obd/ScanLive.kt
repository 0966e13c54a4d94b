package net.mivalin.elmbridge.obd

object ScanLive {
    @Volatile var command = ""
        private set
    @Volatile var answeredAt = 0L
        private set
    @Volatile var sentAt = 0L
        private set
    /** Bumped on every answer. */
    @Volatile var answeredCount = 0
        private set
    /** Set when the last command timed out. */
    @Volatile var timedOut = false
        private set
    /** What the start-up log said the adapter refused, as the user reads
     *  it. */
    @Volatile var initNotes = ""
        private set

    /**
     * Clears timedOut, so a timeout flag never outlives the next command sent.
     */
    fun sent(text: String) {
        command = text.trim().uppercase()
        sentAt = System.currentTimeMillis()
        timedOut = false
    }

    fun answered() {
        answeredAt = System.currentTimeMillis()
        answeredCount++
    }

    /**
     * Records the command as sent() does, but leaves answeredAt and answeredCount as they were.
     */
    fun timedOut(commandText: String) {
        command = commandText.trim().uppercase()
        sentAt = System.currentTimeMillis()
        timedOut = true
    }

    /** Clears everything noted so far. */
    fun reset() {
        command = ""; sentAt = 0; answeredAt = 0; answeredCount = 0; timedOut = false
        initNotes = ""
    }

    /** Notes the start-up exchange: whatever the adapter refused is
     *  remembered as a readable note. */
    fun init(identity: String, log: List<Pair<String, Boolean>>) {
        // Entries flagged false are the refused commands, kept in log order.
        val refused = log.filter { !it.second }.map { it.first }
        initNotes = when {
            // Nothing refused leaves no note; a blank identity falls back to "The adapter".
            refused.isEmpty() -> ""
            identity.isBlank() -> "The adapter refused: " + refused.joinToString(", ")
            else -> "$identity refused: " + refused.joinToString(", ")
        }
    }
}
