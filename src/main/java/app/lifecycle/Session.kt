/*
 * Lets the VIN slot drive a camera through bind, start, setEnabled and close without knowing
 * whether the device has one. hasPreview tells the slot whether to draw a preview.
 */
package app.lifecycle

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

/**
 * The camera behind the VIN slot: [CameraXBinding] on a device with a camera, [NoCameraBinding]
 * without one.
 */
interface Session {
    fun close()

    /**
     * Connects the camera to its preview view and lifecycle owner; frames go to [frames], and a
     * failure to bind goes to [onError].
     */
    fun bind(previewView: PreviewView?, owner: LifecycleOwner, frames: ResourceProvider, onError: CameraStateCallback?)

    fun setEnabled(on: Boolean)

    fun start()

    /** Whether [bind] shows a live preview; without one the slot draws an empty box. */
    fun hasPreview(): Boolean
}
