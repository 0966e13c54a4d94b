/*
 * Wraps the three-argument startForeground, which exists only from API 29, and always passes the
 * connected-device type; @RequiresApi means callers must check the SDK level first.
 */
package compat

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.RequiresApi

/** Starts a service in the foreground with the type the manifest declares for it (API 29+). */
object ForegroundCompat {
    @RequiresApi(Build.VERSION_CODES.Q)
    fun startForegroundCompat(service: Service, notification: Notification, id: Int) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
    }
}
