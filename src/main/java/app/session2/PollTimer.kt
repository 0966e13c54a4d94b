package app.session2

import app.auth.AuthTimer
import app.holder.TaggedHolder
import java.time.Instant

// Runs the poll pass on the auth timer, starting from now.
suspend fun pollTimer(connection: TaggedHolder) {
    // Instant.now() is read per call, so each timer starts when called.
    AuthTimer.runTimer(connection, Instant.now()) { pollLoop() }
}
