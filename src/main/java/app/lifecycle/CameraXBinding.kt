/*
 * Binds a CameraX back-camera preview to a lifecycle owner, plus image analysis when the frame
 * source is also an ImageAnalysis.Analyzer. start only checks that the device has a camera. bind
 * fetches the process camera provider asynchronously and binds on the main thread. close marks the
 * binding closed, unbinds and stops the analysis thread, so an instance cannot bind again.
 */
package app.lifecycle

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * CameraX-backed [Session]: binds a preview and, when the frame source is an analyzer, an image
 * analysis use case to the given lifecycle owner.
 */
class CameraXBinding(private val activity: ComponentActivity) : Session {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var provider: ProcessCameraProvider? = null
    private var cam: Camera? = null
    private var torchRequested: Boolean = false
    /**
     * Checked both when bind is called and when the provider arrives, because close can run in
     * between; without the second check a closed binding would still bind the camera.
     */
    private var closed = false

    /** Throws when the device reports no camera. */
    override fun start() {
        val pm = activity.packageManager
        if (!(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
            throw IllegalStateException("no camera")
        }
    }

    /** Torch on or off; remembered so a later bind applies it too. */
    override fun setEnabled(on: Boolean) {
        torchRequested = on
        cam?.cameraControl?.enableTorch(on)
    }

    override fun bind(previewView: PreviewView?, owner: LifecycleOwner, frames: ResourceProvider, onError: CameraStateCallback?) {
        if (closed) return
        // Any other frame source gets only the preview.
        val analyzer = frames as? ImageAnalysis.Analyzer
        val future = ProcessCameraProvider.getInstance(activity)
        future.addListener({
            if (closed) return@addListener
            try {
                val prov = future.get()
                provider = prov
                val preview = Preview.Builder().build()
                previewView?.let { preview.setSurfaceProvider(it.surfaceProvider) }
                // Clears every use case bound through this provider before binding, so repeated
                // binds do not stack.
                prov.unbindAll()
                cam = if (analyzer != null) {
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                    analysis.setAnalyzer(executor, analyzer)
                    prov.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                } else {
                    prov.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview)
                }
                // Applies a torch request made before the camera existed, for example
                // setEnabled(true) called while the provider was still pending.
                cam?.cameraControl?.enableTorch(torchRequested)
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }, ContextCompat.getMainExecutor(activity))
    }

    override fun close() {
        closed = true
        try {
            // Unbind errors are ignored so the executor is still shut down.
            provider?.unbindAll()
        } catch (e: Exception) {
        }
        executor.shutdown()
    }

    override fun hasPreview(): Boolean = true
}
