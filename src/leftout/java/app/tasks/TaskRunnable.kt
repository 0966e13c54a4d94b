/*
 * Carries four untyped arguments and an integer kind, and when run casts them to the types that
 * kind expects and does one job. The jobs are releasing a texture view's surface, sending scan
 * readings through DeskHttp and writing the outcome into a ScanSession's BayState, forwarding a
 * camera capture callback, or passing a work id to schedulers. Callers must match argument types
 * and order to the kind, because every cast happens inside run and a mismatch throws
 * ClassCastException there.
 */
package app.tasks

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface
import androidx.work.impl.WorkDatabase
import app.session2.BayState
import app.session2.ErrorEvent
import app.session2.ScanSession
import app.ui.DispatchLambda
import net.mivalin.elmbridge.data.DeskHttp
import net.mivalin.elmbridge.data.UploadResult
import app.tasks.u_2
import app.auth.screens.te
import z.i1_2

/**
 * Kinds 0 to 6 each pick a job below; any other value, including a negative one, runs the
 * scheduler case.
 */
class TaskRunnable(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // The kind selects which queued task the four arguments belong to.
        when (kind) {
            0 -> {
                val textureViewImpl = first as u_2
                val surface = second as Surface
                val surfaceTexture = third as e4.l_2
                val onSurfaceReleaseListener = fourth as i1_2
                te.a("TextureViewImpl", "Safe to release surface.")
                // l is cleared right after a is called on it, so running this case again finds
                // nothing to call.
                val pending = textureViewImpl.l
                if (pending != null) {
                    pending.a()
                    textureViewImpl.l = null
                }
                surface.release()
                // These identity checks clear g and h only if they still hold the texture and
                // listener passed in, so any newer ones stay in place.
                if (textureViewImpl.g === surfaceTexture) {
                    textureViewImpl.g = null
                }
                if (textureViewImpl.h === onSurfaceReleaseListener) {
                    textureViewImpl.h = null
                }
            }
            1 -> {
                val scanSession = first as ScanSession
                val store = scanSession.store
                val str = second as String
                val list = third as List<Nothing>
                val num = fourth as Int?
                val arrayList = ArrayList<String>()
                // Each upload has its own try, so a failed live summary still lets the scan upload
                // run, and both failure messages are kept.
                try {
                    DeskHttp.streamSamples(store.deskUrl, str, list)
                } catch (e2: Exception) {
                    arrayList.add(e2.message ?: "Live summary was not uploaded.")
                }
                if (num != null) {
                    try {
                        DeskHttp.scanSamples(store.deskUrl, str, num, list)
                    } catch (e3: Exception) {
                        arrayList.add(e3.message ?: "The scan did not receive the live summary.")
                    }
                }
                // With no errors the message is "Live summary uploaded."; if both calls fail
                // without messages it becomes "Live summary was not uploaded. The scan did not
                // receive the live summary. The readings stay on this phone."
                val strConcat = if (arrayList.isEmpty()) "Live summary uploaded." else arrayList.joinToString(" ") + " The readings stay on this phone."
                val state = scanSession.state
                // Retry until the new state is swapped in atomically.
                do {
                    // value is read again on each pass, so a retry copies the newest BayState
                    // rather than the one that g rejected.
                    val bayState = state.value as BayState
                } while (!state.g(bayState, bayState.copy(message = strConcat)))
            }
            2 -> {
                val scanSession2 = first as ScanSession
                val str2 = second as String
                val str3 = third as String
                val transform = fourth as x8.e_2
                // An exception from either getJson or the transform ends in ErrorEvent(e4, 6)
                // instead of a state copy.
                try {
                    val json: Map<String, Any?> = DeskHttp.getJson(scanSession2.store.deskUrl, str2, str3)
                    val state = scanSession2.state
                    do {
                        // transform gets the current BayState and the fetched map, and it may be
                        // invoked more than once if g rejects an attempt.
                        val bayState = state.value as BayState
                    } while (!state.g(bayState, transform.invoke(bayState, json) as BayState))
                } catch (e4: Exception) {
                    scanSession2.updateState(ErrorEvent(e4, 6))
                }
            }
            3 -> {
                val scanSession3 = first as ScanSession
                val str4 = second as String
                val map = third as Map<String, Nothing>
                val list2 = fourth as List<Nothing>
                val state = scanSession3.state
                // uploadStatus becomes "Uploading" before the request starts. Only the catch below
                // sets it back to empty; on success the result goes to updateState instead.
                do {
                    val bayState2 = state.value as BayState
                } while (!state.g(bayState2, bayState2.copy(uploadStatus = "Uploading")))
                try {
                    val uploadResult: UploadResult = DeskHttp.upload(scanSession3.store.deskUrl, str4, map, list2)
                    val strN = scanSession3.extraNote()
                    // Blank or null notes are dropped: a note of "Saved" with a null extraNote
                    // gives "Saved", and two blank notes give an empty string.
                    val note = listOf(uploadResult.note, strN).filter { !it.isNullOrBlank() }.joinToString(" ")
                    scanSession3.updateState(DispatchLambda(uploadResult, 10, note))
                } catch (e5: Exception) {
                    // With no exception message this is "Upload failed. The scan is kept on this
                    // phone.", and the same text goes to both message and errorMessage.
                    val strConcat2 = (e5.message ?: "Upload failed.") + " The scan is kept on this phone."
                    val state2 = scanSession3.state
                    do {
                        val bayState3 = state2.value as BayState
                    } while (!state2.g(bayState3, bayState3.copy(uploadStatus = "", message = strConcat2, errorMessage = strConcat2)))
                }
            }
            4 -> {
                // Kinds 4 to 6 forward the session, the request and the result or failure to the
                // CaptureCallback held in the holder's b field.
                val callbackHolder = first as s.g_2
                (callbackHolder.b as CameraCaptureSession.CaptureCallback).onCaptureCompleted(second as CameraCaptureSession, third as CaptureRequest, fourth as TotalCaptureResult)
            }
            5 -> {
                val callbackHolder2 = first as s.g_2
                (callbackHolder2.b as CameraCaptureSession.CaptureCallback).onCaptureProgressed(second as CameraCaptureSession, third as CaptureRequest, fourth as CaptureResult)
            }
            6 -> {
                val callbackHolder3 = first as s.g_2
                (callbackHolder3.b as CameraCaptureSession.CaptureCallback).onCaptureFailed(second as CameraCaptureSession, third as CaptureRequest, fourth as CaptureFailure)
            }
            else -> {
                // Calls a with workId.a on every scheduler, then passes configuration, database
                // and the same list to y5.r_2.b.
                val schedulers = first as List<y5.p_2>
                val workId = second as g6.j_2
                val configuration = third as x5.a_2
                val database = fourth as WorkDatabase
                for (scheduler in schedulers) {
                    scheduler.a(workId.a)
                }
                y5.r_2.b(configuration, database, schedulers)
            }
        }
    }
}
