/*
 * Runs an endless loop of session polls on a fixed schedule until its coroutine is cancelled.
 */
package app.auth

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay

/**
 * The background check of the signed-in session: every [period] from the start, while a session is
 * stored, one poll pass runs. A revoked device or a disabled account comes back as an error that
 * AppHttp reports to SessionSignals (the sign-out gate); an expired token is refreshed by the
 * request layer.
 */
object AuthTimer {
    @Volatile
    var period: Duration = Duration.ofMinutes(1)

    suspend fun runTimer(store: SessionStore, start: Instant, poll: suspend () -> Any?) {
        var next = start
        while (true) {
            // Deadlines step from start by whole periods, so a slow poll does not shift later
            // ones. An overrun just gives a zero delay.
            next = next.plus(period)
            delay(Duration.between(Instant.now(), next).toMillis().coerceAtLeast(0))
            if (store.read() != null) poll()
        }
    }
}
