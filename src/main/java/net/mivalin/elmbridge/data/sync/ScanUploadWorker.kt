/*
 * Runs queued scan uploads as WorkManager work by draining the UploadQueue held in SyncGraph, and
 * builds the notification shown when that work runs in the foreground. SyncGraph.queue must be set
 * before the worker runs, or the work reports failure.
 */
package net.mivalin.elmbridge.data.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import net.mivalin.elmbridge.R

class ScanUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val queue = SyncGraph.queue ?: return Result.failure()
        // runBlocking holds the worker's background thread until drain finishes, and the Result
        // that drain returns becomes the work's outcome.
        return runBlocking(Dispatchers.IO) { queue.drain() }
    }

    // Notification shown while the upload runs as a foreground (data sync) service.
    override fun getForegroundInfo(): ForegroundInfo {
        val mgr = applicationContext.getSystemService(NotificationManager::class.java)
        val chId = "scan_uploads"
        val ch = NotificationChannel(
            chId,
            applicationContext.getString(R.string.upload_notif_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = applicationContext.getString(R.string.upload_notif_channel_description)
            // Sound and vibration are turned off so the ongoing upload notice stays silent.
            setSound(null, null)
            enableVibration(false)
        }
        mgr?.createNotificationChannel(ch)
        val notif = Notification.Builder(applicationContext, chId)
            .setSmallIcon(R.drawable.ic_stat)
            .setContentText(applicationContext.getString(R.string.upload_notif_text))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        // Only API 29 (Q) and later accept a foreground service type, so older versions use the
        // two-argument constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                42,
                notif,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(42, notif)
        }
    }
}
