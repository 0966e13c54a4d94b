/*
 * Packs many small callbacks into one class: `kind` chooses the behaviour, and `target` and
 * `payload` hold the two objects that behaviour casts and works on. The typed constructors fix
 * `kind` to 1, 3, 5 or 9, while the three-argument one accepts any kind. `dispatch` and `apply`
 * each choose between two kinds, `onResult` between many, and `onFrameInfo` ignores `kind`. Kind,
 * target and payload must agree, or a cast throws ClassCastException.
 */
package app.camera

import android.os.SystemClock
import android.view.Surface

import app.navigation.HostContext

import app.geometry.path.CameraHandle
import app.geometry.path.CompletionCallback
import app.geometry.path.DeferredSurface
import app.geometry.path.ForwardingImageReader
import app.geometry.path.ImageAvailableListener
import app.geometry.path.ImageReaderHandle
import app.geometry.path.ReadySurface
import app.geometry.path.RunnableTask
import app.geometry.path.SurfaceClosedError

import app.rpc.RequestOptions

import c1.InitStep

import e0.AsyncTransform
import e0.CallbackRunner
import e0.ChainedFuture
import e0.DoneFuture
import e0.FutureUtils

import e4.FutureCompleter
import e4.FutureResolver

import j0.SurfaceProcessorCore

import j8.NoValue

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import k0.OverlayProcessorCore

import l0.BufferFormat
import l0.GlChecks

import o0.CameraProviderImpl

import app.scan2.DirectExecutors

import app.tasks.CaptureResultCallback
import app.tasks.TextureViewRenderer

import app.auth.screens.LogWriter

import s.FailureHandler
import s.SessionPipeline
import s.SyncSession

import x5.DirectExecution
import x5.FlagSetter

import x8.NoArgFunction

import z.CameraRuntime
import z.FrameDetails
import z.FrameInfoListener
import z.InitAttempt
import z.RendererConfig
import z.SurfaceRequestHandle

import app.callbacks.FutureResult

class Dispatcher : ImageAvailableListener, FutureResolver, FrameInfoListener, AsyncTransform {

    @JvmField
    val kind: Int

    /**
     * Its type depends on `kind`, as does that of `payload`. Both fields are fixed at
     * construction.
     */
    @JvmField
    val target: Any?

    @JvmField
    val payload: Any?

    constructor(camera: CameraHandle, options: RequestOptions, list: ArrayList<*>) {
        // `options` is not kept; only the camera and the list are stored.
        kind = 5
        target = camera
        payload = list
    }

    /**
     * Both branches hand the listener the stored `target` instead of the `reader` argument: a
     * CompositeAdapter for kind 0, and a ForwardingImageReader otherwise.
     */
    override fun dispatch(reader: ImageReaderHandle) {
        when (kind) {
            0 -> {
                val successCallback = target as CompositeAdapter
                val listener = payload as ImageAvailableListener

                listener.dispatch(successCallback)
            }
            else -> {
                val successCallback = target as ForwardingImageReader
                val listener = payload as ImageAvailableListener

                listener.dispatch(successCallback)
            }
        }
    }

    /**
     * Kind 7 detaches the session, releases the surface and returns the future from releasing the
     * session. Other kinds validate the list of surfaces that were obtained.
     */
    override fun apply(t: Any?): FutureResult {
        return when (kind) {
            7 -> {
                val session = target as SessionPipeline
                val surface: DeferredSurface = payload as ReadySurface
                session.detach()
                surface.release()
                session.release()
            }
            else -> {
                val s: SyncSession = target as SyncSession
                val subList = payload as ArrayList<*>
                val results = t as List<*>
                LogWriter.debug("SyncCaptureSessionBase", ("[" + s) + "] " +
                        "getSurface done with results: " + results)

                val future: DoneFuture
                // An empty list fails with IllegalArgumentException. A null entry fails with
                // SurfaceClosedError naming the deferred surface at the first null's index.
                // Example: results [a, null, c] point to `subList[1]`.
                if (results.isEmpty()) {
                    future = DoneFuture(
                        1,
                        IllegalArgumentException("Unable to open capture session without surfaces")
                    )
                } else if (results.contains(null)) {
                    future = DoneFuture(
                        1,
                        SurfaceClosedError("Surface closed", subList[results.indexOf(null)] as DeferredSurface)
                    )
                } else {
                    future = FutureUtils.immediateFuture(results)
                }
                future
            }
        }
    }

    /**
     * YUV is chosen only when the camera supports it and the frame requested it. The renderer is
     * checked for being initialised and for running on its GL thread. It is reconfigured only when
     * the chosen format differs from the current one, so repeated frames in the same format cost
     * nothing.
     */
    override fun onFrameInfo(frameInfo: FrameDetails) {
        val entry = target as SurfaceProcessorCore
        val bufferProvider = payload as SurfaceRequestHandle
        val bufferFormatPrivate = if (bufferProvider.camera.isYuvSupported() && frameInfo.yuvRequested)
            BufferFormat.YUV
        else
            BufferFormat.DEFAULT

        val buffer = entry.renderer
        GlChecks.checkInitialized(buffer.initialized as AtomicBoolean, true)
        GlChecks.checkGlThread(buffer.glThread as Thread)
        if (buffer.inputFormat as BufferFormat != bufferFormatPrivate) {
            buffer.inputFormat = bufferFormatPrivate
            buffer.reconfigure(buffer.outputConfig)
        }
    }

    /**
     * Each branch starts work that will later complete `t`, and returns a label string. Kind 9
     * returns `NoValue.INSTANCE` instead of a label.
     */
    override fun onResult(t: FutureCompleter): Any? {
        return when (kind) {
            1 -> {
                val core = target as SurfaceProcessorCore
                val config: RendererConfig = payload as RendererConfig
                core.executeSafely(RunnableTask(core, config, t), FailureHandler())
                "Init GlRenderer"
            }
            3 -> {
                val core = target as OverlayProcessorCore
                val config: RendererConfig = payload as RendererConfig
                core.executeSafely(RunnableTask(core, config, t), FailureHandler())
                "Init GlRenderer"
            }
            4 -> {
                val provider = target as CameraProviderImpl
                val runtime = payload as CameraRuntime
                // The chain is built under the provider's lock. It starts from an
                // already-completed null future and runs the async init step on the direct
                // executor, and a listener on the chain runs the CompletionCallback that completes
                // `t`.
                synchronized(provider.lock) {
                    val start = ChainedFuture.from(DoneFuture.NULL_FUTURE)
                    val initStep = InitStep(28, runtime)
                    val chain = FutureUtils.transformAsync(start, AsyncAdapter(5, initStep), DirectExecutors.direct())
                    val callback = CompletionCallback(t, 4, runtime)
                    chain.addListener(DirectExecutors.direct(), CallbackRunner(chain, 0, callback))
                }
                "ProcessCameraProvider-initializeCameraX"
            }
            5 -> {
                val camera: CameraHandle = target as CameraHandle
                @Suppress("UNCHECKED_CAST")
                val list = payload as ArrayList<Any?>
                val cco = CaptureResultCallback(t, camera)
                // The callback is kept in the shared list as well as registered with the camera,
                // so the caller keeps a reference to it.
                list.add(cco)
                camera.addCaptureCallback(DirectExecutors.direct(), cco)
                "waitForCaptureResult"
            }
            6 -> {
                val p: TextureViewRenderer = target as TextureViewRenderer
                val surface = payload as Surface
                LogWriter.debug("TextureViewImpl", "Surface set on Preview.")
                p.surfaceRequest.provideSurface(surface, DirectExecutors.direct(), ResultRelay(3, t))
                ("provideSurface[request=" + p.surfaceRequest + " surface=" +
                        surface + "]")
            }
            9 -> {
                val executor = target as Executor
                val block = payload as NoArgFunction
                // Cancelling `t` sets this flag through FlagSetter, and the task run on the
                // executor receives the same flag together with `t` and the block.
                val cancelled = AtomicBoolean(false)
                val flagSetter = FlagSetter(cancelled, 1)
                t.addCancelListener(DirectExecution.INSTANCE, flagSetter)
                executor.execute(RunnableTask(cancelled, t, block))
                NoValue.INSTANCE
            }
            11 -> {
                val runtime = target as CameraRuntime
                val context = payload as HostContext
                val cameraExecutor = runtime.cameraExecutor
                // The elapsed-realtime start time is taken before the task is queued and is passed
                // into the init attempt with the runtime and context.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                cameraExecutor.execute(InitAttempt(runtime, context, cameraExecutor, 1, t, elapsedRealtime))
                "CameraX initInternal"
            }
            else -> {
                val request = target as SurfaceRequestHandle
                @Suppress("UNCHECKED_CAST")
                (payload as AtomicReference<Any?>).set(t)
                "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
        }
    }

    constructor(core: SurfaceProcessorCore, config: RendererConfig) {
        kind = 1
        target = core
        payload = config
    }

    /**
     * Accepts any kind. The other constructors fix kinds 1, 3, 5 and 9.
     */
    constructor(target: Any?, kind: Int, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    constructor(executor: Executor, block: NoArgFunction) {
        kind = 9
        target = executor
        payload = block
    }

    constructor(core: OverlayProcessorCore, config: RendererConfig) {
        kind = 3
        target = core
        payload = config
    }
}
