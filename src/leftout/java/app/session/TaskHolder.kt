/*
 * Multi-purpose holder whose kind code decides what target and payload hold and which methods
 * apply. With kind 9 it serves SqlQuery from SQL text and bind arguments; with 12 it forwards
 * captures to a camera session; with 0 it reads and writes preferences through a Room database;
 * with 6 or a completer it answers future callbacks; with the default kind it keeps two weak maps
 * used by notifyCallbacks. Every method casts the fields to the types its kind stores, so calling
 * it on a holder built for another kind fails at the cast. Only the (query, kind) constructor
 * changes kind after the fields are set.
 */
package app.session

import android.content.Context
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.util.SparseIntArray
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.lifecycle.c1_2
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase
import api.StatusException
import availability.ApiAvailability
import availability.ApiOptions
import camera.CameraInitException
import camera.ClosedSurfaceException
import camera2.ExecutorCaptureCallback
import camera2.Settings
import camera2.SurfaceCombinations
import com.google.android.gms.common.api.Status
import common.Checks
import common.Logger
import compat.CameraManagerWrapper
import compat.SessionHandler
import concurrent.Completer
import concurrent.CompleterFuture
import core.TypefaceCallback
import executors.CallbackExecutor
import fonts.TypefaceResult
import futures.FutureCallback
import futures.PendingRunnable
import handlers.FailureTask
import handlers.HandlerExecutor
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import media.ProfileHelper
import processing.SurfaceEdge
import processing.SurfaceOutput
import processing.SurfaceProcessor
import quirks.Quirks
import requests.RequestFactory
import sizes.CameraSizes
import sqlite.SqlProgram
import sqlite.SqlQuery
import tasks.TaskSource
import threads.MainHandler
import util.QueryArgs
import util.Registry
import util.Startup
import util.SurfaceTargets

/**
 * The meaning of target and payload is fixed per kind by the constructors below, and most
 * combinations are set up by exactly one constructor.
 */
class TaskHolder(
    @JvmField var target: Any?,
    @JvmField var kind: Int,
    @JvmField var payload: Any?
) : FutureCallback<Any?>, SqlQuery {

    /**
     * Kind 6 stores the edge as target and the callbacks as payload, which onSuccess and onFailure
     * read back.
     */
    constructor(callbacks: c1_2, edge: SurfaceEdge) : this(edge, 6, callbacks)

    override fun bindTo(program: SqlProgram) {
        // The payload array supplies the bind arguments in order, and a null array is passed
        // through as it is.
        QueryArgs.bind(program, payload as Array<*>?)
    }

    /**
     * Returns 0 when no bind arguments were given, for example for (query, null) or the fallback
     * branch of the (query, kind) constructor.
     */
    override fun getArgCount(): Int {
        val args = payload as Array<*>?
        if (args != null) {
            return args.size
        }
        return 0
    }

    /**
     * Target must hold the SQL text, which only kinds 9 and the (query, kind) fallback set.
     */
    override fun getSql(): String = target as String

    companion object {
        @JvmStatic
        fun create(): TaskHolder {
            // Goes through the Settings constructor, so it also runs Startup.init() and gets a
            // fresh Registry.
            return TaskHolder(Settings(7))
        }
    }

    /**
     * Kind 12 keeps the session as target and its handler as payload for captureBurst2 and
     * setRepeatingRequest2.
     */
    constructor(session: CameraCaptureSession, sessionHandler: SessionHandler) : this(session, 12, sessionHandler)

    @Suppress("UNCHECKED_CAST")
    @Throws(CameraInitException::class)
    constructor(context: Context, cameraManager: Any?, set: LinkedHashSet<String>) : this(
        HashMap<String, SurfaceCombinations>(),
        11,
        ProfileHelper(17)
    ) {
        // A passed CameraManagerWrapper is reused; any other object, including null, is replaced
        // by a wrapper built on the main handler.
        val manager = if (cameraManager is CameraManagerWrapper) {
            cameraManager
        } else {
            CameraManagerWrapper.from(context, MainHandler.instance())
        }
        // Each camera id gets one SurfaceCombinations entry, and every entry shares the same
        // ProfileHelper. The set is ordered, so entries are created in insertion order, and an
        // empty set leaves the map empty.
        for (id in set) {
            (this.target as HashMap<String, Any?>)[id] =
                SurfaceCombinations(context, id, manager, this.payload as ProfileHelper)
        }
    }

    constructor(kind: Int) : this(null, kind, null) {
        // Kind 3 pairs a SparseIntArray with the ApiAvailability instance. Every kind other than 3
        // and 10 gets two synchronized weak-keyed maps, whose entries drop out once their keys are
        // collected.
        when (kind) {
            3 -> {
                val availability = ApiAvailability.instance
                this.target = SparseIntArray()
                this.payload = availability
            }
            10 -> {
                // Holds no state.
            }
            else -> {
                this.target = Collections.synchronizedMap(WeakHashMap<Any, Any>())
                this.payload = Collections.synchronizedMap(WeakHashMap<Any, Any>())
            }
        }
    }

    constructor(url: String, requestFactory: RequestFactory, options: ApiOptions) : this(requestFactory, 1, url)

    /**
     * Startup.init() runs on every construction, not once per process.
     */
    constructor(settings: Settings) : this(settings, 8, Registry()) {
        Startup.init()
    }

    constructor(query: String, bindArgs: Array<Any?>?) : this(query, 9, bindArgs)

    /**
     * The callback is wrapped so it runs on the given executor, while the session delivers its
     * events on the session handler. Returns the capture sequence id from captureBurst.
     */
    fun captureBurst2(
        requests: ArrayList<CaptureRequest>,
        executor: CallbackExecutor,
        callback: CameraCaptureSession.CaptureCallback
    ): Int {
        val capture = ExecutorCaptureCallback(executor, callback)
        val sessionHandler = payload as SessionHandler
        return (target as CameraCaptureSession).captureBurst(requests, capture, sessionHandler.handler)
    }

    /**
     * Uses the same callback wrapping as captureBurst2, and returns the sequence id for the
     * repeating request.
     */
    fun setRepeatingRequest2(
        request: CaptureRequest,
        executor: CallbackExecutor,
        callback: CameraCaptureSession.CaptureCallback
    ): Int {
        val capture = ExecutorCaptureCallback(executor, callback)
        val sessionHandler = payload as SessionHandler
        return (target as CameraCaptureSession).setRepeatingRequest(request, capture, sessionHandler.handler)
    }

    fun notifyCallbacks(flag: Boolean, status: Status) {
        // Each map is copied under its own lock, so the loops below work on snapshots and do not
        // race with concurrent insertions.
        val pendingResults = synchronized(target as Map<*, *>) {
            HashMap<Any?, Any?>(target as Map<*, *>)
        }
        val taskSources = synchronized(payload as Map<*, *>) {
            HashMap<Any?, Any?>(payload as Map<*, *>)
        }
        for ((key, value) in pendingResults) {
            // An entry is selected when flag is true or its Boolean value is true. A selected
            // entry ends the call, so the task-source loop is reached only if none is selected.
            if (flag || value as Boolean) {
                // A null key fails with a NullPointerException, any other key fails the cast.
                key!!.javaClass
                throw ClassCastException()
            }
        }
        for ((key, value) in taskSources) {
            // With flag false, only sources mapped to true are failed; with flag true, every
            // source gets a StatusException wrapping the status.
            if (!flag && !(value as Boolean)) {
                continue
            }
            (key as TaskSource<*>).setException(StatusException(status))
        }
    }

    fun handleResult(typefaceResult: TypefaceResult) {
        val target = payload as HandlerExecutor
        val callback = this.target as TypefaceCallback
        val code = typefaceResult.code
        // Code 0 posts the typeface, which may be null, to the callback. Any other code posts a
        // FailureTask carrying that code, and both go through the payload's HandlerExecutor.
        if (code == 0) {
            val typeface: Typeface? = typefaceResult.typeface
            target.execute(PendingRunnable(callback, 8, typeface))
            return
        }
        target.execute(FailureTask(code, 1, callback))
    }

    override fun onSuccess(result: Any?) {
        // Kind 6 hands the output to the processor taken from the payload. Every other kind
        // completes the target Completer with null and passes the result of set to
        // Checks.checkState.
        when (this.kind) {
            6 -> {
                val output = result as SurfaceOutput
                ((this.payload as c1_2).K as SurfaceProcessor).onOutputSurface(output)
            }
            else -> {
                Checks.checkState(null, (this.target as Completer).set(null))
            }
        }
    }

    override fun onFailure(e: Throwable) {
        when (this.kind) {
            6 -> {
                val targets = (this.target as SurfaceEdge).targets
                // Targets value 2 together with a cancellation is logged at debug level. Every
                // other case becomes a warning that names the targets and keeps the cause.
                if (targets == 2 && e is CancellationException) {
                    Logger.debug("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    Logger.warn(
                        "SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: ${SurfaceTargets.describe(targets)}",
                        e
                    )
                }
            }
            else -> {
                // A closed surface cancels the payload future without interrupting it. Any other
                // error still completes the Completer with null, so its waiter sees a normal
                // result.
                if (e is ClosedSurfaceException) {
                    Checks.checkState(null, (this.payload as CompleterFuture).cancel(false))
                } else {
                    Checks.checkState(null, (this.target as Completer).set(null))
                }
            }
        }
    }

    fun insertRecord(preference: Preference) {
        val database = this.target as RoomDatabase
        // Insert and commit run in one transaction, and setTransactionSuccessful is reached only
        // if the insert does not throw. Otherwise endTransaction rolls back.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (this.payload as EntityAdapter).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun getLongPreference(key: String): Long? {
        val acquire = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        acquire.bindString(1, key)
        val database = this.target as RoomDatabase
        database.assertNotSuspendingTransaction()
        val query = DBUtil.query(database, acquire, false, null)
        try {
            // Returns null both when no row matches the key and when the stored long_value is
            // null.
            return if (query.moveToFirst() && !query.isNull(0)) {
                query.getLong(0)
            } else {
                null
            }
        } finally {
            // The cursor is closed and the query released even when reading throws.
            query.close()
            acquire.release()
        }
    }

    /**
     * Kind 0 stores the database and an EntityAdapter built on it, which insertRecord uses.
     */
    constructor(database: WorkDatabase) : this(database, 0, EntityAdapter(database, 1))

    constructor(query: String, kind: Int) : this(null, kind, null) {
        when (kind) {
            // Kind 13 takes the quirk, which is null when it is absent, and sizes built from the
            // query string. Any other kind is turned into a plain SQL holder.
            13 -> {
                this.target = Quirks.instance.get(ExtraSupportedOutputSizeQuirk::class.java)
                    as ExtraSupportedOutputSizeQuirk?
                this.payload = CameraSizes(query, 1)
            }
            else -> {
                // Same as a query without bind arguments.
                this.kind = 9
                this.target = query
                this.payload = null
            }
        }
    }
}
