/*
 * Packs a deferred task as two untyped values plus a kind, and run casts them and performs the
 * matching action, mostly for camera surfaces and sessions, work bookkeeping and listener
 * delivery. Camera branches create or release SurfaceTexture and Surface pairs, attach them to a
 * renderer and record them on the holder. Listener branches notify listeners or remove entries
 * from shared collections. Nothing is returned, so results leave only through completers, sinks,
 * consumers or state updates, and an exception thrown by a branch propagates to whoever runs this
 * Runnable.
 */
package androidx.room

import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.util.ArrayMap
import android.util.LongSparseArray
import android.view.Surface
import androidx.lifecycle.g0_2
import callbacks.CloseCallback
import camera.CameraResource
import camera.ConnectionObserver
import camera.ScanTargetInfo
import camera.SessionObserver
import camera.SessionUpdate
import camera.TrackedSurface
import camera.UpdateSink
import camera.UseCaseAttachment
import common.ExecutorProvider
import common.FutureFactory
import common.WorkOperations
import concurrent.FutureCompleter
import controls.CameraSession
import controls.CaptureController
import controls.ResultDispatcher
import controls.ResultListener
import controls.SessionTask
import app.wrapper.TaggedDelegate
import dual.DualSurfaceReleaser
import dual.ScanSessionState
import effects.CameraStateHolder
import effects.OutputTarget
import effects.SurfaceReleaser
import functional.ResultConsumer
import futures.FutureChains
import gl.GlChecks
import host.ActivityHost
import host.ComponentActivityCallback
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import app.launcher.NavArgumentOptions
import listeners.StateListener
import logging.Logs
import net.mivalin.elmbridge.obd.Elm327
import net.mivalin.elmbridge.obd.ExpectedSensors
import parsing.TextNumbers
import preview.PreviewSurfaceState
import preview.ViewPreview
import records.StateHolder
import records.WorkId
import requests.RequestCallback
import runtime.AuthController
import runtime.SerialRunner
import app.session2.BayState
import app.session2.ScanSession
import sparse.SparseArrayHelper
import sparse.SparseArrayOwner
import surfaces.OutputEvent
import surfaces.PreviewSnapshot
import surfaces.SurfaceOrder
import app.scan2.TaskRunner
import trackers.StateTracker
import worker.WorkProcessor
import worker.WorkRuntime

/**
 * kind picks the branch in run, and values above 27 fall to the last branch; arguments of the
 * wrong type throw ClassCastException at run time rather than at construction.
 */
class g_2(@JvmField val argument: Any?, @JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    /**
     * Stores the runnable as argument and the runner as target, matching kind 6, where the
     * runnable runs and the runner is then asked to schedule its next task.
     */
    constructor(target: SerialRunner, runnable: Runnable) : this(runnable, 6, target)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> TransactionExecutor.a(argument as Runnable, target as TransactionExecutor)
            1 -> {
                val controller = argument as AuthController
                val host = target as ActivityHost
                controller.dispatcher.register(ComponentActivityCallback(host, controller))
            }
            2 -> {
                val surface = argument as TrackedSurface
                // target carries a stack trace string that is used only in the failure log, and it
                // may be null.
                val stackTrace = target as String?
                try {
                    // Blocks the running thread until the termination future completes; on success
                    // the active count is decremented once and logged beside the total.
                    surface.terminationFuture.get()
                    surface.logCounts(TrackedSurface.activeCount.decrementAndGet(), TrackedSurface.totalCount.get(), "Surface terminated")
                } catch (e: Exception) {
                    Logs.error("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace")
                    // Any exception from the wait or the logging, interruption included, is
                    // rethrown as IllegalArgumentException with the original as cause; the message
                    // is built under the surface lock so that closed and useCount are read
                    // together.
                    synchronized(surface.lock) {
                        val format = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface, surface.closed, surface.useCount
                        )
                        throw IllegalArgumentException(format, e)
                    }
                }
            }
            3 -> {
                val holder = argument as StateHolder
                val observer = target as ConnectionObserver
                (holder.observed as g0_2<*>).removeObserver(observer)
            }
            4 -> {
                val observer = argument as ConnectionObserver
                // Delivery is skipped once the observer's active flag is false, so values posted
                // before deactivation are dropped.
                if (observer.active.get()) {
                    val info = target as ScanTargetInfo
                    observer.consumer.deliver(info.value)
                }
            }
            5 -> {
                for (listener in argument as List<StateListener>) {
                    // currentState is read again for each listener, so a state change during the
                    // loop reaches only the later listeners.
                    listener.onStateChanged((target as StateTracker).currentState)
                }
            }
            6 -> {
                val runner = target as SerialRunner
                val runnable = argument as Runnable
                try {
                    runnable.run()
                } finally {
                    runner.scheduleNext()
                }
            }
            7 -> SparseArrayHelper.process(argument as SparseArrayOwner, target as LongSparseArray<*>)
            8 -> WorkOperations.byId(argument as WorkRuntime, (target as UUID).toString())
            9 -> (argument as TaskRunner).applyTypeface(target as Typeface)
            10 -> {
                val holder = argument as CameraStateHolder
                val output = target as OutputTarget
                // Opens the output's surface on the holder's executor, registers it with the
                // renderer and records it under output in outputSurfaces.
                val surface = output.openSurface(holder.executor, CloseCallback(holder, 1, output))
                holder.renderer.registerOutput(surface)
                holder.outputSurfaces.put(output, surface)
            }
            11 -> {
                val holder = argument as CameraStateHolder
                val request = target as SurfaceOrder
                // inputCount is raised before the GL checks, so the request is counted even if a
                // check throws.
                holder.inputCount++
                val renderer = holder.renderer
                GlChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                val texture = SurfaceTexture(renderer.textureName)
                val resolution = request.resolution
                // The texture buffer takes the requested resolution, for example 1920 by 1080,
                // before the Surface is built on it.
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                val executor = holder.executor
                // The request listener is set before the surface is provided, and the frame
                // listener is attached last, on the holder's handler.
                request.setListener(executor, RequestCallback(holder, 2, request))
                request.provideSurface(surface, executor, SurfaceReleaser(holder, request, texture, surface))
                texture.setOnFrameAvailableListener(holder, holder.handler)
            }
            12 -> {
                // The consumer is read from the reference when this runs, not when the task was
                // posted; a null reference makes the cast throw.
                val output = argument as OutputTarget
                ((target as AtomicReference<*>).get() as ResultConsumer<OutputEvent>).accept(OutputEvent(output))
            }
            13 -> {
                val holder = argument as ScanSessionState
                val request = target as SurfaceOrder
                holder.inputCount++
                val renderer = holder.renderer
                val primary = request.isPrimary
                val resolution = request.resolution
                GlChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                // Primary requests bind to the primary texture name and all others to the
                // secondary one.
                val textureName = if (primary) renderer.primaryTextureName else renderer.secondaryTextureName
                val texture = SurfaceTexture(textureName)
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                request.provideSurface(surface, holder.executor, DualSurfaceReleaser(holder, texture, surface))
                // Both textures are stored on the holder, but only the secondary one gets a
                // frame-available listener on the holder's handler.
                if (primary) {
                    holder.primaryTexture = texture
                } else {
                    holder.secondaryTexture = texture
                    texture.setOnFrameAvailableListener(holder, holder.handler)
                }
            }
            14 -> {
                val holder = argument as ScanSessionState
                val output = target as OutputTarget
                val surface = output.openSurface(holder.executor, CloseCallback(holder, 2, output))
                holder.renderer.registerOutput(surface)
                holder.outputSurfaces.put(output, surface)
            }
            15 -> {
                val delegate = argument as TaggedDelegate
                val request = target as SurfaceOrder
                (delegate.delegate as ViewPreview).surfaceProvider.provide(request)
            }
            16 -> {
                val state = argument as PreviewSurfaceState
                val request = target as SurfaceOrder?
                val pending = state.pendingRequest
                // Pending data is cleared only when the finished request is the very same instance
                // as the pending one, so a newer pending request survives.
                if (pending != null && pending === request) {
                    state.pendingRequest = null
                    state.pendingData = null
                }
                val lease = state.releaseHandle
                // The release handle is released whenever present and then nulled, so a later run
                // does not release it a second time.
                if (lease != null) {
                    lease.release()
                    state.releaseHandle = null
                }
            }
            17 -> {
                val elm = argument as Elm327
                val session = target as ScanSession
                // Lookup failures leave the current state unchanged.
                try {
                    val store = session.store
                    val list = ExpectedSensors.readCatalog(
                        elm, true, store.make, store.model, TextNumbers.toNumber(store.year), true
                    )
                    val flow = session.state
                    // Compare-and-set loop: each retry copies the latest BayState with only
                    // catalog replaced, so fields that others changed concurrently are kept.
                    do {
                        val value = flow.value
                        val current = value as BayState
                    } while (!flow.compareAndSet(value, current.copy(catalog = list)))
                } catch (e: Exception) {
                }
            }
            18 -> {
                val controller = argument as CaptureController
                // The target is removed from both the listener set and the executor map, which
                // keeps the two in step.
                val registry = controller.listenerRegistry
                (registry.listeners as HashSet<Any?>).remove(target)
                (registry.listenerExecutors as ArrayMap<Any?, Any?>).remove(target)
            }
            19 -> {
                val controller = argument as CaptureController
                val completer = target as FutureCompleter
                // The session id is taken when this runs, and the outcome of the SessionTask
                // future is passed to the completer on the provider's executor.
                val sessionId = controller.currentSessionId()
                FutureChains.propagate(true, FutureFactory.from(SessionTask(controller, sessionId)), completer, ExecutorProvider.get())
            }
            20 -> {
                val dispatcher = argument as ResultDispatcher
                val result = target as TotalCaptureResult
                // Listeners returning true are gathered and removed after the loop, because
                // removing from the HashSet while iterating it would throw
                // ConcurrentModificationException; a true return makes a listener one-shot.
                val completed = HashSet<ResultListener>()
                val listeners = dispatcher.pendingListeners as HashSet<ResultListener>
                for (listener in listeners) {
                    if (listener.onResult(result)) {
                        completed.add(listener)
                    }
                }
                if (completed.isNotEmpty()) {
                    listeners.removeAll(completed)
                }
            }
            21 -> {
                val surface = argument as Surface
                val texture = target as SurfaceTexture
                surface.release()
                texture.release()
            }
            22 -> {
                val session = argument as CameraSession
                val completer = target as FutureCompleter
                val capture = session.captureSession
                // Without a capture session the completer gets false; otherwise it gets whether
                // the tracker reports the session's key as attached.
                if (capture == null) {
                    completer.set(false)
                } else {
                    val key = CameraSession.sessionKey(capture)
                    completer.set(session.useCaseTracker.isAttached(key))
                }
            }
            23 -> {
                val session = argument as CameraSession
                val name = target as String
                session.debugLog("Use case " + name + " INACTIVE", null)
                val linkedHashMap = session.useCaseTracker.attachments as LinkedHashMap<String, UseCaseAttachment>
                // An unknown name changes nothing here; a known one is marked inactive and dropped
                // only if it is not attached either.
                if (linkedHashMap.containsKey(name)) {
                    val attachment = linkedHashMap[name] as UseCaseAttachment
                    attachment.active = false
                    if (!attachment.attached) {
                        linkedHashMap.remove(name)
                    }
                }
                // refresh runs in every case, including when the name was not tracked.
                session.refresh()
            }
            24 -> (argument as SessionObserver).onUpdate(target as SessionUpdate)
            25 -> {
                val processor = argument as WorkProcessor
                val id = target as WorkId
                // onExecuted is called with the id and false for each listener while the processor
                // lock is held; size is read once, so listeners added during the loop are not
                // called.
                synchronized(processor.lock) {
                    val listeners = processor.listeners
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners[index]
                        index++
                        listener.onExecuted(id, false)
                    }
                }
            }
            26 -> {
                val options = argument as NavArgumentOptions
                val sink = target as UpdateSink
                sink.post(options)
            }
            27 -> {
                val first = argument as CameraResource
                // first is released before second, and a null second is skipped.
                val second = target as CameraResource?
                first.release()
                second?.release()
            }
            else -> {
                val snapshot = argument as PreviewSnapshot
                val sink = target as UpdateSink
                sink.post(snapshot)
            }
        }
    }
}
