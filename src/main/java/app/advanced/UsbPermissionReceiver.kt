/*
 * Handles the answer to a USB permission request for one device: it unregisters itself, then
 * either starts a scan task on the session or posts a denial notice into the session state.
 */
package app.advanced

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import app.session2.ScanSession
import app.ui.ActionDispatcher
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.R

internal class UsbPermissionReceiver(
    private val context: Context,
    private val bay: ScanSession,
    private val device: UsbDevice,
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        try {
            // Unregistering first means this instance handles only one result; a failure here,
            // such as the receiver already being unregistered, is ignored.
            context.unregisterReceiver(this)
        } catch (_: Exception) {
        }
        // A null intent or a missing extra falls to the denied branch.
        if (intent?.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) == true) {
            // The task label falls back to "USB" when the device reports no product name.
            bay.runTask(device.productName ?: "USB", ActionDispatcher(bay, 10, device))
        } else {
            val denied = context.getString(R.string.adv_usb_denied)
            bay.state.update { it.copy(notice = denied) }
        }
    }
}
