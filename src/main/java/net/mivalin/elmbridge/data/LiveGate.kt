package net.mivalin.elmbridge.data

/**
 * Gatekeeps the one telemetry loop across every consumer, so they share a single poll loop.
 */
class LiveGate {
    enum class State { Idle, Starting, Running, Stopping }

    private var wants = 0
    private var trip = false
    private var stopRequested = false
    private var state = State.Idle
    private val lock = Any()

    /** A consumer needs live data. Returns true when the loop should be started. */
    fun want(): Boolean = synchronized(lock) {
        // Counted even while the loop already runs, so each want needs a matching release.
        wants++
        if (state == State.Starting) stopRequested = false
        if (state == State.Idle) { state = State.Starting; true } else false
    }

    /** That consumer is done. Returns true once nothing needs the link any more. */
    fun release(): Boolean = synchronized(lock) {
        // An extra release never takes the count below zero.
        if (wants > 0) wants--
        maybeStop()
    }

    /** Trip recording needs live data, like any other want. */
    fun tripOn(): Boolean = synchronized(lock) {
        // A flag, not a count, so repeated tripOn calls undo with a single tripOff.
        trip = true
        if (state == State.Starting) stopRequested = false
        if (state == State.Idle) { state = State.Starting; true } else false
    }

    /** Trip recording stopped; the loop keeps going if others still want it. */
    fun tripOff(): Boolean = synchronized(lock) {
        trip = false
        maybeStop()
    }

    /** Stops regardless of outstanding requests. */
    fun stopAll() = synchronized(lock) {
        wants = 0
        trip = false
        when (state) {
            State.Running -> { stopRequested = true; state = State.Stopping }
            // Goes straight to Idle, so a loop already launched gets false from beginLoop. A later
            // want can start a fresh one.
            State.Starting -> { state = State.Idle; stopRequested = false }
            else -> Unit
        }
    }

    fun requested(): Boolean = synchronized(lock) { wants > 0 || trip }
    fun tripActive(): Boolean = synchronized(lock) { trip }

    fun state(): State = synchronized(lock) { state }

    /** The single loop asks at start. True at most once. */
    fun beginLoop(): Boolean = synchronized(lock) {
        if (state == State.Starting) {
            // A release or tripOff that came in before the loop began cancels the start here.
            if (stopRequested) { state = State.Idle; stopRequested = false; false }
            else { state = State.Running; true }
        } else false
    }

    /** The loop has stopped. Returns true when the loop should be started again. */
    fun endLoop(): Boolean = synchronized(lock) {
        // A want or tripOn that came while the loop was stopping goes back to Starting, so it is
        // started again rather than left counted and idle.
        state = if (state == State.Stopping && (wants > 0 || trip)) State.Starting else State.Idle
        stopRequested = false
        state == State.Starting
    }

    /** The loop keeps running only while it is running and no stop was requested. */
    fun running(): Boolean = synchronized(lock) { state == State.Running && !stopRequested }

    private fun maybeStop(): Boolean {
        if (wants > 0 || trip) return false
        return when (state) {
            State.Running -> { stopRequested = true; state = State.Stopping; true }
            // Stays Starting with stopRequested set, so the loop's later beginLoop returns false
            // and resets to Idle.
            State.Starting -> { stopRequested = true; true }
            else -> false
        }
    }
}
