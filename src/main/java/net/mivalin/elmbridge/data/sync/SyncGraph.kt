package net.mivalin.elmbridge.data.sync

/**
 * Holds the upload queue that [ScanUploadWorker] drains.
 */
object SyncGraph {
    /**
     * Volatile so a queue set on one thread is seen by the worker thread.
     */
    @Volatile var queue: UploadQueue? = null
}
