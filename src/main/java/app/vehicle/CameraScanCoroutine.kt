package app.vehicle

import android.content.pm.PackageManager
import app.lifecycle.CameraState
import androidx.core.content.ContextCompat

/** Starts the [VehicleFormViewModel.scanner] slot once (checking the camera feature and permission), then
 *  suspends until a scan arrives and feeds it into the form as the VIN. */
public suspend fun VehicleFormViewModel.cameraScan(vinOnly: Boolean) {
    val slot = scanner
    val requester = slot.permissionRequester ?: return
    val ctx = requester.activity
    // opened is set before any check, so setup runs once; later calls only wait for a scan.
    if (!slot.opened) {
        slot.opened = true
        val pm = ctx.packageManager
        // Either camera feature suffices; with neither, the slot is set Off without asking
        // permission.
        if (!pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY)
            && !pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA)
        ) {
            slot.setState(CameraState.Off)
        } else {
            slot.setState(CameraState.Rationale)
            val granted = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            if (granted) {
                slot.start()
            } else {
                // The request callback starts the slot or marks it Denied.
                requester.requestCamera { g ->
                    if (g) slot.start() else slot.setState(CameraState.Denied)
                }
            }
        }
    }
    val vin = slot.lastScan.await() ?: return // no scan → nothing to do.
    // In VIN-only mode a scan is dropped once the VIN was typed or the form isn't on the VIN step.
    if (vinOnly && (uiState.vinTyped || uiState.formStep != InputStep.Vin)) return
    updateVin(vin)
}
