package app.lifecycle

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

/**
 * [Session] for devices without a camera: start throws so the slot goes Off, bind and the torch do
 * nothing, and no preview is shown.
 */
object NoCameraBinding : Session {
    /**
     * Throwing here makes VinCameraSlot.start set Off before it subscribes to frames.
     */
    override fun start(): Unit = throw IllegalStateException("no camera")
    override fun setEnabled(on: Boolean) {}
    override fun bind(previewView: PreviewView?, owner: LifecycleOwner, frames: ResourceProvider, onError: CameraStateCallback?) {}
    override fun close() {}
    /**
     * False makes Content draw an empty box in place of the preview.
     */
    override fun hasPreview(): Boolean = false
}
