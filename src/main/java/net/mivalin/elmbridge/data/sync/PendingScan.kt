/*
 * State strings stored on outbox rows; toSaveState matches them, plus a literal "retrying", to
 * choose events.
 */
package net.mivalin.elmbridge.data.sync

/** Outbox row states. */
object PendingScan {
    const val QUEUED = "queued"
    const val UPLOADING = "uploading"
    const val FAILED = "failed"
    const val DONE = "done"
    const val REJECTED = "rejected"
}
