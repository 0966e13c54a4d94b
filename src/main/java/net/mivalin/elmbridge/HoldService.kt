/*
 * Keeps the process in the foreground while it runs by posting a low-importance notification on
 * the "link" channel and promoting itself with it. Binding is refused, so clients can only start
 * it. Each start command rebuilds the channel and notification and promotes again with the same
 * id, so repeated starts replace the one notification rather than stacking new ones.
 */
package net.mivalin.elmbridge

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import compat.ForegroundCompat

/**
 * Foreground service with a low-importance "link" notification.
 * START_NOT_STICKY: it is not restarted after the process is killed.
 */
class HoldService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(
            NotificationChannel(CH, getString(R.string.hold_notif_channel),
                NotificationManager.IMPORTANCE_LOW)
        )
        val n = Notification.Builder(this, CH)
            .setSmallIcon(R.drawable.ic_stat)
            .setContentTitle(getString(R.string.hold_notif_title))
            .setContentText(getString(R.string.hold_notif_text))
            .build()
        // On Q and later, promotion goes through ForegroundCompat; older releases call
        // startForeground directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ForegroundCompat.startForegroundCompat(this, n, NOTIF_ID)
        else startForeground(NOTIF_ID, n)
        return START_NOT_STICKY
    }

    companion object { const val CH = "link"; private const val NOTIF_ID = 1 }
}
