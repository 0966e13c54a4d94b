/*
 * One process-wide callback slot; @Volatile lets a listener set on any thread be seen by the
 * thread that reports.
 */
package auth

/**
 * Where AppHttp reports that the server ended the session: the listener hears true for a disabled
 * account and false for a revoked device or PIN.
 */
object SessionSignals {
    @Volatile
    var listener: ((Boolean) -> Unit)? = null
}
