/*
 * Packs a deferred action and its three arguments into one Runnable: run switches on kind, casts
 * first, second and third to the types that case expects, and performs the matching step. Cases
 * cover swapping a LiveData observer, cancelling unfinished work by name, guarded processor tasks,
 * renderer setup reported through a ResultCompleter, surface requests, opening an adapter link for
 * a scan session, camera listener registration, emoji font loading, cancellable callbacks and
 * finishing a work runner. The general constructor takes any kind; the three typed ones fix kind
 * at 3, 5 or 14. Arguments of the wrong type for the kind fail with a ClassCastException when run
 * is called.
 */
package app.geometry.path

import android.hardware.camera2.CameraCaptureSession
import android.util.ArrayMap
import android.util.Log
import android.view.Surface
import androidx.lifecycle.LiveData
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.work.impl.WorkDatabase
import app.auth.screens.EmojiConfigs
import app.auth.screens.LoadCallback
import app.auth.screens.Logs
import app.callbacks.CallbackFuture
import app.scan2.Cancellation
import app.scan2.SnapshotMapperKt
import app.session2.AdapterStateMapping
import app.session2.ErrorEvent
import app.session2.ScanSession
import app.ui.DispatchLambda
import app.ui.ReducerLambda
import camera2.CaptureCamera
import camera2.TrackedRequestListener
import compat.SessionCallbackRelay
import core.ColorRange
import core.SurfaceRequestInfo
import diagnostics.Logger
import dualprocessing.DualProcessor
import emoji.FontLoader
import emoji.LoadCallbackRelay
import extras.LaunchExtras
import functions.ActionCallback
import futures.FutureWrapper
import futures.ResultCompleter
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Lambda
import model.LiveDataHolder
import model.ProcessorHolder
import monitor.RequestTracker
import net.mivalin.elmbridge.data.LinkHold
import net.mivalin.elmbridge.data.LinkHolder
import net.mivalin.elmbridge.obd.Elm327
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.classifyAdapter
import processing.DefaultProcessor
import processing.EntryTarget
import startup.EmojiInitializer
import text.TextChecks
import view.SurfaceViewHost
import work.ExecutionListener
import work.StartToken
import work.TaskProcessor
import work.TaskRunner
import work.WorkRuntime

/** Runs one of several deferred tasks, chosen by [kind], on the three captured arguments. */
class TaskRunnable : Runnable {
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(processor: DefaultProcessor, range: ColorRange, completer: ResultCompleter) {
        // Fixes the renderer-setup case for a DefaultProcessor; the arguments are stored in the
        // order run reads them.
        kind = 3
        val map = Collections.EMPTY_MAP
        first = processor
        second = range
        third = completer
    }

    override fun run() {
        // Any kind not matched below, including negative values or values above 15, falls to the
        // else branch that starts work.
        when (kind) {
            0 -> {
                val holder = first as LiveDataHolder
                val previous = second as LiveObserver?
                val next = third as LiveObserver
                val liveData: LiveData<Any?> = holder.liveData as androidx.lifecycle.g0_2<Any?>
                // The previous observer is detached first so the LiveData never keeps both;
                // observeForever then adds next without a lifecycle owner, so it stays attached
                // until removed.
                if (previous != null) {
                    liveData.removeObserver(previous)
                }
                liveData.observeForever(next)
            }
            1 -> {
                val database = first as WorkDatabase
                val name = second as String
                val runtime = third as WorkRuntime
                val queries = database.l()
                // The single bind argument is the work name; rows whose state is among the three
                // listed values are skipped, so only work in other states is selected.
                val statement = RoomSQLiteQuery.acquire(
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)",
                    1
                )
                statement.bindString(1, name)
                val roomDatabase = queries.database
                // Guards against running this blocking read inside a suspending transaction.
                roomDatabase.assertNotSuspendingTransaction()
                var index = 0
                val cursor = query(roomDatabase, statement, false, null)
                // All ids are read into a list before any cancellation, and the finally block
                // closes the cursor and releases the statement even if reading throws.
                val ids = try {
                    val list = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0))
                    }
                    list
                } finally {
                    cursor.close()
                    statement.release()
                }
                val size = ids.size
                // Each matching id is cancelled in turn; an empty result cancels nothing.
                while (index < size) {
                    val id = ids[index]
                    index++
                    Cancellation.cancelWork(runtime, id)
                }
            }
            2 -> {
                val processor = first as DefaultProcessor
                val whenReleased = second as Runnable
                val task = third as Runnable
                // Checked when run executes, not when the runnable was built, so a processor
                // released in between gets whenReleased instead of task.
                if (processor.released) {
                    whenReleased.run()
                } else {
                    task.run()
                }
            }
            3 -> {
                val processor = first as DefaultProcessor
                val range = second as ColorRange
                val map = Collections.EMPTY_MAP
                val completer = third as ResultCompleter
                try {
                    // Success completes with null; only a RuntimeException is handed to the
                    // completer, and any other throwable propagates out of run.
                    processor.renderer.setUp(range)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            4 -> (first as androidx.lifecycle.c1_2).e(second as EntryTarget, third as Map.Entry<*, *>)
            5 -> {
                val processor = first as DualProcessor
                val range = second as ColorRange
                val map = Collections.EMPTY_MAP
                val completer = third as ResultCompleter
                try {
                    // Same as the DefaultProcessor setup case, applied to a DualProcessor.
                    processor.renderer.setUp(range)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            6 -> {
                val processor = first as DualProcessor
                val whenReleased = second as Runnable
                val task = third as Runnable
                if (processor.released) {
                    whenReleased.run()
                } else {
                    task.run()
                }
            }
            7 -> {
                val host = first as SurfaceViewHost
                val request = second as SurfaceRequestInfo
                val listener = third as SurfaceListener
                val callback = host.surfaceCallback
                // Any earlier request held by the callback is cancelled first, before either
                // branch runs.
                callback.cancelPrevious()
                // A pending invalidate wins: the flag is cleared, the request is invalidated and
                // its completer finished with null, and the request is not stored.
                if (callback.pendingInvalidate) {
                    callback.pendingInvalidate = false
                    request.invalidate()
                    request.completer.set(null)
                } else {
                    // Otherwise the callback keeps the request, listener and resolution, and
                    // surfaceAttached is reset so the next attach attempt starts fresh.
                    callback.request = request
                    callback.listener = listener
                    val resolution = request.resolution
                    callback.targetSize = resolution
                    callback.surfaceAttached = false
                    if (!callback.tryAttachSurface()) {
                        Logs.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                        // When no surface can be attached yet, the holder is sized to the
                        // requested resolution, e.g. 1920 by 1080, and attachment waits for the
                        // surface that results.
                        callback.host.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                    }
                }
            }
            8 -> {
                val scanSession = first as ScanSession
                val actionCallback = second as ActionCallback
                val address = third as String
                // Any transport left from an earlier link is closed and cleared first; a failure
                // to close is ignored so connecting still proceeds.
                try {
                    scanSession.transport?.close()
                } catch (e: Exception) {
                    // closing the old link is best-effort
                }
                scanSession.transport = null
                scanSession.elm = null
                val linkHolder: LinkHolder = LinkHold
                val live = linkHolder.live()
                // A link already live in the holder is reused as is, with no new transport or
                // initialization.
                if (live != null) {
                    scanSession.transport = live.transport
                    scanSession.elm = live.elm
                    scanSession.updateState(ReducerLambda(11, live))
                    scanSession.toggleHoldService(true)
                } else {
                    // An update carrying address is published before the transport is opened.
                    scanSession.updateState(androidx.room.support.e_2(address, 5))
                    try {
                        val transport = actionCallback.invoke() as ElmTransport
                        // The transport is stored before initialization so that, if initialize
                        // throws, the catch block can still close it.
                        scanSession.transport = transport
                        val elm327 = Elm327(transport)
                        elm327.initialize(scanSession.protocolName())
                        scanSession.transport = transport
                        scanSession.elm = elm327
                        var identity = elm327.identity
                        // A blank identity is replaced by address before classification and
                        // attachment.
                        if (TextChecks.isBlank(identity)) {
                            identity = address
                        }
                        val state = classifyAdapter(identity, true)
                        // The classification picks the notice text: mapped case 1 gives the
                        // clone-banner warning, case 2 the non-identifying warning, and any other
                        // case an empty notice.
                        val adapterNotice = when (AdapterStateMapping.ordinalCases[state.ordinal]) {
                            1 -> " This adapter identified itself as " + identity +
                                " (a clone banner). Some commands may be ignored; use a genuine ELM327."
                            2 -> " This adapter does not identify as ELM327 (" + identity +
                                "). Some commands may be ignored."
                            else -> ""
                        }
                        // The new link is registered in the shared holder before success is
                        // reported.
                        linkHolder.attach(address, identity, transport, elm327)
                        scanSession.updateState(DispatchLambda(identity, 11, adapterNotice))
                        scanSession.toggleHoldService(true)
                    } catch (e: Exception) {
                        // Any failure while opening or initializing closes whatever transport was
                        // stored, clears both fields, reports the exception and turns the hold
                        // service off.
                        try {
                            scanSession.transport?.close()
                        } catch (e1: Exception) {
                            // closing the failed link is best-effort
                        }
                        scanSession.transport = null
                        scanSession.elm = null
                        scanSession.updateState(ErrorEvent(e, 4))
                        scanSession.toggleHoldService(false)
                    }
                }
            }
            9 -> {
                val camera = first as CaptureCamera
                val executor = second as Executor
                val listener = third as CaptureListener
                // The listener is added to the camera's listener set and mapped to the executor it
                // should be called on; adding the same listener again replaces its executor.
                val listenerSet = camera.listenerSet
                (listenerSet.listeners as HashSet<Any?>).add(listener)
                (listenerSet.executors as ArrayMap<Any?, Any?>).put(listener, executor)
            }
            10 -> (first as SessionCallbackRelay).callback.onSurfacePrepared(second as CameraCaptureSession, third as Surface)
            11 -> {
                val tracker = first as RequestTracker
                val requestListener = second as TrackedRequestListener
                val task = third as CallbackFuture
                // Logs the finished listener, then drops its task from the tracker; a task not in
                // the list leaves it unchanged.
                Log.d("RequestMonitor", "RequestListener " + requestListener + " done " + tracker)
                (tracker.requestTasks as MutableList<Any?>).remove(task)
            }
            12 -> {
                val initializer = first as EmojiInitializer
                val loadCallback = second as LoadCallback
                val threadPoolExecutor = third as ThreadPoolExecutor
                try {
                    // A missing font configuration is turned into an exception so it takes the
                    // same failure path.
                    val config = EmojiConfigs.createFontConfig(initializer.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = config.loader as FontLoader
                    // The loader's executor is set under the loader's lock, before load is called.
                    synchronized(loader.lock) {
                        loader.executor = threadPoolExecutor
                    }
                    config.loader.load(LoadCallbackRelay(loadCallback, threadPoolExecutor))
                } catch (e: Throwable) {
                    // Any failure is reported to the callback and the pool is shut down.
                    loadCallback.onFailed(e)
                    threadPoolExecutor.shutdown()
                }
            }
            13 -> {
                val cancelled = first as AtomicBoolean
                val completer = second as ResultCompleter
                val actionCallback = third as ActionCallback
                // A cancelled flag already set skips the call entirely and leaves the completer
                // untouched; otherwise the result or the thrown error completes it.
                if (!cancelled.get()) {
                    try {
                        completer.set(actionCallback.invoke())
                    } catch (e: Throwable) {
                        completer.setException(e)
                    }
                }
            }
            14 -> {
                val cancelled = first as AtomicBoolean
                val completer = second as ResultCompleter
                val lambda = third as Lambda<*>
                if (!cancelled.get()) {
                    try {
                        // Same as kind 13, but the callback is stored as a Lambda and cast back
                        // before it is invoked.
                        completer.set((lambda as ActionCallback).invoke())
                    } catch (e: Throwable) {
                        completer.setException(e)
                    }
                }
            }
            15 -> {
                val processor = first as TaskProcessor
                val result = second as FutureWrapper
                val runner = third as TaskRunner
                // reschedule stays true when waiting on the future is interrupted or the future
                // failed.
                var reschedule = true
                try {
                    reschedule = result.future.get() as Boolean
                } catch (e: InterruptedException) {
                    // keep the default
                } catch (e: ExecutionException) {
                    // keep the default
                }
                synchronized(processor.lock) {
                    val id = SnapshotMapperKt.generationalId(runner.spec)
                    val workSpecId = id.workSpecId
                    // Only the runner still registered for this id is removed, so a newer runner
                    // started under the same id is left in place.
                    if (processor.findRunner(workSpecId) === runner) {
                        processor.removeRunner(workSpecId)
                    }
                    Logger.get().debug(
                        TaskProcessor.TAG,
                        TaskProcessor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule
                    )
                    // Every execution listener is told the id and the reschedule decision while
                    // processor.lock is still held.
                    val listeners: ArrayList<*> = processor.executionListeners
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners[index]
                        index++
                        (listener as ExecutionListener).onExecuted(id, reschedule)
                    }
                }
            }
            else -> {
                // Default case: starts the work described by token with extras on the holder's
                // processor.
                val holder = first as ProcessorHolder
                val token = second as StartToken
                val extras = third as LaunchExtras
                (holder.processor as TaskProcessor).startWork(token, extras)
            }
        }
    }

    /**
     * General form: kind selects the branch in run, and the three arguments must have the types
     * that branch casts to.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Fixes kind 14; the callback is stored as a Lambda, so it must be one or this cast fails.
     */
    constructor(cancelled: AtomicBoolean, completer: ResultCompleter, actionCallback: ActionCallback) {
        kind = 14
        first = cancelled
        second = completer
        third = actionCallback as Lambda<*>
    }

    /**
     * Fixes the renderer-setup case for a DualProcessor.
     */
    constructor(processor: DualProcessor, range: ColorRange, completer: ResultCompleter) {
        kind = 5
        val map = Collections.EMPTY_MAP
        first = processor
        second = range
        third = completer
    }
}
