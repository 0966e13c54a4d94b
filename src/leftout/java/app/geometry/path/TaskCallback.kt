/*
 * Keeps several unrelated kinds of callback and helper state in one class, chosen by the `type`
 * set in each constructor. The two untyped fields `target` and `state` hold the objects for that
 * type, and every method casts them to the types it expects. Type 0 tracks use cases for a camera
 * in a name-to-`AttachInfo` map. Type 1 forwards lifecycle notifications from a `ScreenManager`.
 * Type 11 guards token lookups with a private lock. The default constructor type pairs two
 * `SessionInput` sets for pending requests. `onResult`/`onError` switch on `type` between a
 * completer (4), surface release (6) and camera configuration (others), and `apply` loads stored
 * events and their metadata from SQLite.
 */
package app.geometry.path

import android.database.sqlite.SQLiteDatabase
import android.graphics.SurfaceTexture
import app.auth.screens.CameraLog
import app.auth.screens.Conditions
import app.camera.CameraController
import app.camera.CameraSession
import app.completion.ResultCompleter
import app.db.RunToken
import app.events.EventContext
import app.futures.ResultCallback
import app.holder.TaggedHolder
import app.pool.Pool
import app.preview.ReleaseHandler
import app.scan2.ExecutorProvider
import app.scan2.StateStore
import app.screens.ScreenManager
import app.session.SessionInput
import app.session.WorkGenerationalId
import app.stack.EventStack
import app.surface.CaptureValue
import app.surface.StateError
import app.surface.SurfaceResult
import app.tasks.TaskAction
import app.threading.ThreadChecks
import app.tracking.Tracker
import app.transport.DatabaseFunction
import app.transport.EventStore
import app.transport.MetadataEntry
import app.transport.StoredEvent
import app.ui.node.NodeSet
import app.ui.node.UiNode
import app.viewmodel.ViewModelArgs
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Multi-purpose holder whose behaviour depends on [type].
 */
class TaskCallback : ResultCallback, DatabaseFunction {

    /**
     * Fixed at construction. Each method assumes the matching type's objects in `target` and
     * `state`, so calling it on another type fails at the cast.
     */
    val type: Int
    var target: Any? = null
    var state: Any? = null

    constructor(type: Int, state: Any?, target: Any?, flag: Boolean) {
        this.type = type
        this.state = state
        this.target = target
    }

    constructor(target: Any?, type: Int, state: Any?) {
        this.type = type
        this.target = target
        this.state = state
    }

    /**
     * Type 7 starts with a fresh `StateStore`, and `ThreadChecks.verify()` runs only after all
     * three fields are set.
     */
    constructor(owner: androidx.lifecycle.c1_2) {
        type = 7
        state = StateStore()
        target = owner
        ThreadChecks.verify()
    }

    /**
     * Type 0 keys `AttachInfo` by use-case name. `LinkedHashMap` keeps insertion order, so every
     * active-use-case query lists use cases in the order they were first added.
     */
    constructor(cameraId: String) {
        type = 0
        state = LinkedHashMap<String, AttachInfo>()
        target = cameraId
    }

    /**
     * Type 1 uses a copy-on-write list so the notify methods can iterate it while other code adds
     * or removes entries without a `ConcurrentModificationException`.
     */
    constructor(manager: ScreenManager) {
        type = 1
        target = CopyOnWriteArrayList<Any?>()
        state = manager
    }

    /**
     * Type 11 uses the new plain object in `state` purely as the monitor for every synchronized
     * token lookup below.
     */
    constructor(args: ViewModelArgs) {
        type = 11
        target = args
        state = Any()
    }

    /**
     * Type 3 gets a 16-slot `EventStack` and a `ReferenceQueue`, type 5 leaves both fields null,
     * type 9 gets `Pool(25)` and a `Tracker`, and any other value gets the two `SessionInput` sets
     * used by the request methods.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            3 -> {
                target = EventStack(arrayOfNulls<Reference<*>>(16))
                state = ReferenceQueue<Any?>()
            }
            5 -> Unit
            9 -> {
                target = Pool(25)
                state = Tracker()
            }
            else -> {
                target = SessionInput(3)
                state = SessionInput(3)
            }
        }
    }

    /**
     * Replaces the attach info only for a name already in the map, copying the old `attached` and
     * `active` flags so a reconfiguration never changes whether the use case is live. Unknown
     * names are ignored, and `put` on an existing key keeps its place in iteration order.
     */
    fun updateUseCase(name: String, setup: SessionSetup, settings: UseCaseSettings, streamSettings: StreamSettings, list: List<*>) {
        @Suppress("UNCHECKED_CAST")
        val map = state as LinkedHashMap<String, AttachInfo>
        if (!map.containsKey(name)) return
        val info = AttachInfo(setup, settings, streamSettings, list)
        val previous = map.get(name)!!
        info.attached = previous.attached
        info.active = previous.active
        map.put(name, info)
    }

    /**
     * `target` is the primary set and `state` the secondary. A forced node goes into both sets.
     * Otherwise it goes only into the secondary set, and only when the primary set does not
     * already hold it, so one node is not queued in both sets.
     */
    fun addPendingRequest(node: UiNode, force: Boolean) {
        val secondary = state as SessionInput
        val primary = target as SessionInput
        if (force) {
            primary.add(node)
            secondary.add(node)
            return
        }
        if (!(primary.nodes as NodeSet).contains(node)) secondary.add(node)
    }

    /**
     * The branch is chosen by `type`, not by the kind of throwable.
     */
    override fun onError(t: Throwable) {
        when (type) {
            // Type 4 passes the failure straight to the waiting completer.
            4 -> {
                (target as ResultCompleter).fail(t)
                return
            }
            6 -> {
                // Type 6 treats a failed surface release as unrecoverable and rethrows it with the
                // original cause attached.
                throw IllegalStateException("SurfaceReleaseFuture did not complete nicely.", t)
            }
            else -> {
                // In the camera case `state` is the `CameraController` and `target` is the session
                // whose configuration failed.
                val closed = t is SurfaceClosedError
                var setup: SessionSetup? = null
                if (closed) {
                    val controller = state as CameraController
                    val surface = (t as SurfaceClosedError).surface
                    // Picks the first active use-case setup whose surfaces include the closed
                    // surface.
                    @Suppress("UNCHECKED_CAST")
                    val candidates = controller.attachState.getActiveUseCases() as Collection<SessionSetup>
                    for (candidate in candidates) {
                        if (candidate.surfaces().contains(surface)) {
                            setup = candidate
                            break
                        }
                    }
                    // Only a matching setup with an error listener is notified, and the call is
                    // posted to the main executor. Otherwise the closed-surface error ends here
                    // without any camera state change.
                    if (setup != null) {
                        val controller1 = state as CameraController
                        val executor = ExecutorProvider.mainExecutor()
                        val listener = setup.errorListener
                        if (listener != null) {
                            controller1.debugLog("Posting surface closed", Throwable())
                            executor.execute(androidx.room.g_2(listener, 24, setup))
                            return
                        }
                    }
                    return
                }
                // Cancellation is only logged: no error state and no restart.
                if (t is CancellationException) {
                    (state as CameraController).debugLog("Unable to configure camera cancelled", null)
                } else {
                    // The error is recorded in the controller only when its internal state is 9,
                    // and this happens before the log line.
                    if ((state as CameraController).internalState == 9) {
                        (state as CameraController).updateStateWithError(9, StateError(4, t), true)
                    }
                    CameraLog.error("Camera2CameraImpl", "Unable to configure camera " + (state as CameraController), t)
                    val controller = state as CameraController
                    // The identity check restarts only when the failed session is still the
                    // current one. A late failure from a replaced session therefore does not
                    // restart the newer session.
                    if (controller.currentSession === (target as CameraSession?)) {
                        controller.restartSession()
                    }
                }
                return
            }
        }
    }

    /**
     * With `force`, only the primary set counts. Example: a node held only by the secondary set
     * gives false with `force` and true without it.
     */
    fun containsRequest(node: UiNode, force: Boolean): Boolean {
        val contains = ((target as SessionInput).nodes as NodeSet).contains(node)
        if (force) return contains
        return contains || ((state as SessionInput).nodes as NodeSet).contains(node)
    }

    /**
     * Holding the type-11 lock keeps this read in order with the other synchronized lookups on the
     * token map. A null `state` throws at `!!`.
     */
    fun containsId(id: WorkGenerationalId): Boolean {
        val containsKey: Boolean
        synchronized(state!!) {
            containsKey = (target as ViewModelArgs).tokenMap.containsKey(id)
        }
        return containsKey
    }

    // Any registered listener fails: listener support is not present in this build.
    fun notifyDisconnect(recursive: Boolean) {
        // The parent manager's callbacks are notified first, always with `true`, before this
        // manager's own listener list is touched. With an empty list the method returns after
        // forwarding.
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyDisconnect(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same order as `notifyDisconnect`: the parent first, then this manager's list.
     */
    fun notifyError(recursive: Boolean) {
        val manager = state as ScreenManager
        val hostContext = manager.host.context
        val parent = manager.parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyError(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyStart(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyStart(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyStop(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyStop(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyPause(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyPause(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyResume(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyResume(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyClose(recursive: Boolean) {
        val manager = state as ScreenManager
        val hostContext = manager.host.context
        val parent = manager.parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyClose(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyOpen(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyOpen(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyReset(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyReset(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyConfigure(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyConfigure(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyRelease(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyRelease(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyFinish(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyFinish(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Follows the same parent-first order as `notifyDisconnect`.
     */
    fun notifyCancel(recursive: Boolean) {
        val parent = (state as ScreenManager).parent
        if (parent != null) {
            parent.parentManager().lifecycleCallbacks.notifyCancel(true)
        }
        val iterator = (target as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Adds only attached entries, in map insertion order. Their names are collected only for the
     * debug line, which also carries the camera id kept in `target`.
     */
    fun getActiveUseCaseSet(): VehicleExtras {
        val builder = VehicleExtras()
        val list = ArrayList<String>()
        val map = state as LinkedHashMap<*, *>
        for (entry in map.entries) {
            val value = entry.value as AttachInfo
            if (value.attached) {
                builder.add(value.sessionSetup)
                list.add(entry.key as String)
            }
        }
        CameraLog.debug("UseCaseAttachState", "All use case: $list for camera: " + (target as String?))
        return builder
    }

    /**
     * Returns a new read-only list of attached setups, so later map changes do not show up in it
     * and callers cannot modify it.
     */
    fun getActiveUseCases(): Collection<*> {
        val list = ArrayList<Any?>()
        val map = state as LinkedHashMap<*, *>
        for (entry in map.entries) {
            if ((entry.value as AttachInfo).attached) {
                list.add((entry.value as AttachInfo).sessionSetup)
            }
        }
        return Collections.unmodifiableCollection(list)
    }

    /**
     * Uses the same attached filter as `getActiveUseCases`, but returns each entry's settings
     * instead of its setup.
     */
    fun getActiveSessionConfigs(): Collection<*> {
        val list = ArrayList<Any?>()
        val map = state as LinkedHashMap<*, *>
        for (entry in map.entries) {
            if ((entry.value as AttachInfo).attached) {
                list.add((entry.value as AttachInfo).settings)
            }
        }
        return Collections.unmodifiableCollection(list)
    }

    /**
     * Returns false for an unregistered name. The check reads `attached`, not `active`.
     */
    fun isUseCaseActive(name: String): Boolean {
        val map = state as LinkedHashMap<*, *>
        if (!map.containsKey(name)) return false
        return (map.get(name) as AttachInfo).attached
    }

    /**
     * Holds the same lock as `containsId`, so these token lookups never overlap.
     */
    fun getWorkSpecsById(workSpecId: String): List<*> {
        synchronized(state!!) {
            return (target as ViewModelArgs).tokensFor(workSpecId)
        }
    }

    fun getWorkSpecById(id: WorkGenerationalId): RunToken {
        synchronized(state!!) {
            return (target as ViewModelArgs).tokenFor(id)
        }
    }

    fun findWorkSpecById(id: WorkGenerationalId): RunToken? {
        synchronized(state!!) {
            return (target as ViewModelArgs).findToken(id)
        }
    }

    /**
     * As in `onError`, the branch is chosen by `type`.
     */
    override fun onResult(result: Any?) {
        when (type) {
            // Type 4 completes with the value stored in `state` at construction. The `result`
            // argument plays no part.
            4 -> {
                (target as ResultCompleter).complete(state as CaptureValue?)
                return
            }
            6 -> {
                // Type 6 first requires a result code other than 3, whose message says the surface
                // was provided twice. It then releases the texture and clears the owner's
                // detached-texture reference.
                Conditions.ensure("Unexpected result from SurfaceRequest. Surface was provided twice.", (result as SurfaceResult).code != 3)
                CameraLog.debug("TextureViewImpl", "SurfaceTexture about to manually be destroyed")
                val surfaceTexture = target as SurfaceTexture
                surfaceTexture.release()
                val preview = (state as ReleaseHandler).owner
                if (preview.detachedTexture != null) {
                    preview.detachedTexture = null
                }
                return
            }
            else -> {
                val controller = state as CameraController
                // The camera case moves the controller to state 10 only when the capture session
                // status is 2 and the internal state is 9. In every other case it does nothing.
                if (controller.captureSession.status == 2 && controller.internalState == 9) {
                    (state as CameraController).updateState(10)
                }
                return
            }
        }
    }

    /**
     * `arg` must be an open `SQLiteDatabase`. If the context has no id, the events query is
     * skipped and the returned list holds only what later steps add to it.
     */
    override fun apply(arg: Any?): Any {
        val store = target as EventStore
        val context = state as EventContext
        val database = arg as SQLiteDatabase
        val list = ArrayList<StoredEvent>()
        val contextId = EventStore.getContextId(database, context)
        if (contextId != null) {
            // The query returns at most `loadBatchSize` rows, and `TaskAction` appends each
            // decoded row to `list`.
            EventStore.readCursor(
                database.query(
                    "events",
                    arrayOf("_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"),
                    "context_id = ?",
                    arrayOf(contextId.toString()),
                    null,
                    null,
                    null,
                    store.config.loadBatchSize.toString()
                ),
                TaskAction(store, list, context, 5)
            )
        }
        val map = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds the ID filter with a comma after every ID but the last. For example, IDs 4, 7 and
        // 9 give "event_id IN (4,7,9)".
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until list.size) {
            builder.append(list[i].id)
            if (i < list.size - 1) {
                builder.append(',')
            }
        }
        val builder1 = builder.append(')')
        // `TaggedHolder` collects the metadata rows into `map`, grouped by event id.
        EventStore.readCursor(
            database.query("event_metadata", arrayOf("event_id", "name", "value"), builder1.toString(), null, null, null, null),
            TaggedHolder(2, map)
        )
        // `set` replaces each event in place, so the list order is kept. Events without metadata
        // stay as they were.
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val id = event.id
            if (!map.containsKey(id)) {
                continue
            }
            val eventBuilder = event.event.toBuilder()
            for (entry in map.get(id)!!) {
                eventBuilder.addMetadata(entry.name, entry.value)
            }
            val eventContext = event.context
            val built = eventBuilder.build()
            iterator.set(StoredEvent(id, eventContext, built))
        }
        return list
    }

    /**
     * True when either set holds a node. False only when both are empty.
     */
    fun hasPendingRequests(): Boolean {
        return !(((state as SessionInput).nodes as NodeSet).isEmpty() && ((target as SessionInput).nodes as NodeSet).isEmpty())
    }
}
