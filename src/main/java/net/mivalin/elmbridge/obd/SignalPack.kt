package net.mivalin.elmbridge.obd

/** A vehicle's set of signal commands. */
data class SignalPack(
    val slug: String,
    val make: String,
    val model: String,
    val yearFrom: Int?,
    val yearTo: Int?,
    val ecu: String,
    val license: String,
    val source: String,
    val commands: List<SignalCommand>,
) {
    /** Highest-frequency commands first, capped to limit (at least one). */
    fun planned(limit: Int): List<SignalCommand> {
        // Equal freq sorts by header then command, giving a fixed order; a limit below 1 still
        // keeps one command if any exist.
        return commands.sortedWith(
            compareByDescending<SignalCommand> { it.freq }
                .thenBy { it.header }
                .thenBy { it.command() }
        ).take(if (limit < 1) 1 else limit)
    }

    fun signalCount(): Int = commands.sumOf { it.signals.size }
}
