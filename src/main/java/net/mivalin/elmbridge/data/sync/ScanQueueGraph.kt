package net.mivalin.elmbridge.data.sync

import android.content.Context
import app.scan.JobQueue
import app.garage.PhotoApi
import net.mivalin.elmbridge.data.local.AutoraDb
import net.mivalin.elmbridge.data.local.openAutoraDb

/**
 * App-scoped holder of the scan upload queue.
 *
 * [install] swaps in a new queue and closes the previously installed one.
 */
object ScanQueueGraph {

    /**
     * Volatile so saver() can read the field without taking the lock.
     */
    @Volatile private var queue: UploadQueue? = null
    private val lock = Any()

    /** Install [queue], closing any previously installed one. */
    fun install(queue: UploadQueue) {
        val old: UploadQueue?
        synchronized(lock) {
            old = this.queue
            this.queue = queue
        }
        // Close outside the lock so a slow close never blocks install or reset. The identity check
        // keeps a reinstalled queue open.
        if (old != null && old !== queue) old.close()
    }

    /** Clear and close the current queue. */
    fun reset() {
        val old: UploadQueue?
        synchronized(lock) {
            old = queue
            queue = null
        }
        old?.close()
    }

    /** The [JobQueue] wired to the installed queue (throws if not yet [install]ed). */
    fun saver(): JobQueue = QueueScanSaver(checkNotNull(queue) { "Scan queue is not installed" })

    /** Convenience: build + install the app-scoped queue from the app [context], unless one is installed. */
    fun install(context: Context) {
        // Keeps an existing queue, so no second database is opened.
        if (synchronized(lock) { queue } != null) return
        // Uses the application context because the queue outlives any single screen.
        val ctx = context.applicationContext
        install(scanUploadQueue(ctx, openAutoraDb(ctx), CurrentScanApi))
    }
}

/** The app's upload queue: the outbox in [db], uploads through [scans], runs scheduled with WorkManager. */
fun scanUploadQueue(context: Context, db: AutoraDb, scans: PhotoApi): UploadQueue =
    UploadQueue(db, scans, UploadScheduler(context))
