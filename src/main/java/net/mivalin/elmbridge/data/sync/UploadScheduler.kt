/*
 * Every call builds a fresh request that waits for a network and enqueues it under the one unique
 * name, so all runs share a single chain.
 */
package net.mivalin.elmbridge.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager

/**
 * Asks WorkManager for a run of [ScanUploadWorker] once the network is up. A save made while a run
 * is waiting or working queues one more run after it, so a row written mid-drain is still sent.
 */
class UploadScheduler(context: Context) {
    private val context = context.applicationContext

    fun schedule() {
        val request = OneTimeWorkRequestBuilder<ScanUploadWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        // APPEND_OR_REPLACE chains the new run after pending ones, but replaces the chain if its
        // last run failed or was cancelled, so one failure does not block later saves.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }

    companion object {
        const val WORK_NAME = "scan_uploads"
    }
}
