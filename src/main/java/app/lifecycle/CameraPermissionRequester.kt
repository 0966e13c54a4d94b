package app.lifecycle

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

/**
 * CAMERA permission helper for the VIN camera slot. When the permission is missing it marks the
 * request as [pending], keeps [callback] and runs [launch], which the host sets to open the system
 * permission request; the host reports the result back through [callback].
 */
class CameraPermissionRequester(val activity: ComponentActivity) {
    var pending = false
    var callback: ((Boolean) -> Any)? = null
    var launch: () -> Unit = {}

    fun requestCamera(onGranted: (Boolean) -> Any) {
        // Already granted: the caller hears true at once, and pending and callback are left
        // untouched.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onGranted(true)
            return
        }
        pending = true
        callback = onGranted
        try {
            launch()
        } catch (e: Exception) {
            // If opening the request throws, the stored callback is dropped and the caller hears
            // false right away, so the slot can turn off.
            callback = null
            onGranted(false)
        }
    }

    /** The system's answer to [launch]: the waiting caller hears it, once. */
    fun onPermissionResult(granted: Boolean) {
        pending = false
        val waiting = callback
        callback = null
        waiting?.invoke(granted)
    }
}
