package app.lifecycle

import android.os.Handler
import android.os.Looper
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CompletableDeferred
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui.theme.Dimens
import net.mivalin.elmbridge.R

/**
 * The vehicle form's VIN camera slot: its own [CameraState] plus the camera [binding] and the
 * frame source [frames]. [Content] shows a rationale line, the live preview with a torch button,
 * or an "off" line with an Allow button, depending on [state].
 */
class VinCameraSlot(
    val frames: ResourceProvider,
    val permissionRequester: CameraPermissionRequester?,
    val binding: Session,
) {
    /**
     * Set by the first onScanned; later confirmations are ignored.
     */
    var scanned = false
    /**
     * Non-null means frames are already subscribed, so start does not subscribe again.
     */
    var analysisHandle: AutoCloseable? = null
    /** Set when the vehicle form first opens the camera, so its checks run once. */
    var opened = false

    val state = mutableStateOf<CameraState>(CameraState.Idle)
    /** Whether the torch is requested; reset whenever the camera is released. */
    val torchState = mutableStateOf(false)
    val deduper = ScanDeduper()
    val lastScan = CompletableDeferred<String?>()
    /**
     * Moves scan confirmations from recognition threads onto the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    @Composable
    fun Content() {
        val layoutDirection = LocalLayoutDirection.current
        Column(
            modifier = Modifier.fillMaxWidth().semantics { stateDescription = layoutDirection.name }.testTag("vin-cam-slot"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (state.value) {
                CameraState.Preview -> {
                    // Only a session with a preview gets a PreviewView; otherwise an empty box of
                    // the same size keeps the layout steady.
                    if (binding.hasPreview()) {
                        val lifecycleOwner = LocalLifecycleOwner.current
                        AndroidView(
                            factory = { context ->
                                PreviewView(context).also { view ->
                                    binding.bind(view, lifecycleOwner, frames, CameraStateCallback(this@VinCameraSlot, 2))
                                }
                            },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 220.dp).testTag("vin-cam-preview"),
                        )
                    } else {
                        Box(Modifier.fillMaxWidth().heightIn(min = 220.dp).testTag("vin-cam-preview"))
                    }
                    Button(
                        onClick = ::toggleTorch,
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.buttonMinHeight).testTag("vin-cam-torch"),
                        content = ButtonContent.torcha,
                    )
                }
                CameraState.Off -> {
                    Text(stringResource(R.string.veh_cam_off), Modifier.testTag("vin-cam-off"))
                    Button(
                        onClick = ::allow,
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.buttonMinHeight).testTag("vin-cam-allow"),
                        content = ButtonContent.allowa,
                    )
                }
                else -> Text(stringResource(R.string.veh_cam_rationale), Modifier.testTag("vin-cam-rationale"))
            }
        }
    }

    /** Asks for the CAMERA permission; the result starts the camera or turns the slot off. */
    fun allow() {
        // With no requester, the Allow button does nothing.
        permissionRequester?.requestCamera(CameraStateCallback(this, 0))
    }

    fun toggleTorch() {
        // The session remembers the request, so a torch toggled before binding takes effect once
        // the camera is bound.
        val on = !torchState.value
        torchState.value = on
        binding.setEnabled(on)
    }

    /** Checks for a camera, subscribes to scanner frames once, and shows the preview. */
    fun start() {
        // If the session throws here, for example with no camera, the slot goes Off without
        // subscribing to frames.
        try {
            binding.start()
        } catch (e: Exception) {
            setState(CameraState.Off)
            return
        }
        if (analysisHandle == null) {
            analysisHandle = frames.acquire(CameraStateCallback(this, 3))
        }
        setState(CameraState.Preview)
    }

    fun setState(s: CameraState) {
        state.value = s
    }

    /** Idempotent: turns the torch off and drops the frame subscription and the camera. */
    fun release() {
        // Each step is guarded on its own, so one failure does not stop the rest from being
        // released.
        torchState.value = false
        try {
            binding.setEnabled(false)
        } catch (e: Exception) {
        }
        try {
            analysisHandle?.close()
        } catch (e: Exception) {
        }
        analysisHandle = null
        try {
            binding.close()
        } catch (e: Exception) {
        }
        // Only a live preview drops back to Idle; an Off slot stays Off so its Allow button
        // remains.
        if (state.value == CameraState.Preview) setState(CameraState.Idle)
    }

    fun onScanned(vin: String) {
        if (scanned) return
        // Only the first call has any effect; it turns the torch off in both the state and the
        // session.
        scanned = true
        torchState.value = false
        binding.setEnabled(false)
        // Then the camera is released and the form waiting on [lastScan] gets the VIN.
        release()
        if (!lastScan.isCompleted) lastScan.complete(vin)
    }
}
