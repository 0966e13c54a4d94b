/*
 * Holds four untyped slots whose types depend on the method used. get assembles a Scheduler from
 * four providers, configure tears down capture surfaces, updateVelocity computes fling velocities
 * per dimension, and the last two methods write and read SystemIdInfo rows in Room. Each method
 * casts only the slots it needs. The Signature, Cipher and Mac constructors fill a single slot
 * each.
 */
package app.session

import androidx.lifecycle.c1_2
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase_Impl
import animation.AnimationVector
import backends.BackendRegistry
import core.CaptureInput
import core.CloseTask
import core.ProcessingNode
import decay.SplineDecaySpec
import dependencies.ValueProvider
import factories.Factory
import fling.FlingSpline
import futures.FutureChains
import gestures.FlingCalculator
import inject.Provider
import java.security.Signature
import java.util.Objects
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.Mac
import scheduling.WorkScheduler
import store.EventStore
import surface.SafeImageReader
import util.MainExecutors
import util.Threads

class WorkHelper(
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
    @JvmField var tertiary: Any?,
    @JvmField var quaternary: Any?
) : Provider<Any>, Factory<Any> {

    constructor(signature: Signature) : this(signature, null, null, null)

    constructor(cipher: Cipher) : this(null, cipher, null, null)

    constructor(mac: Mac) : this(null, null, mac, null)

    constructor() : this(null, null, null, null)

    /**
     * Each call asks every provider again and returns a new Scheduler. The third slot is read
     * through c1_2, while the other three are read through ValueProvider.
     */
    override fun get(): Any {
        val executor = (this.primary as ValueProvider<*>).get() as Executor
        val backendRegistry = (this.secondary as ValueProvider<*>).get() as BackendRegistry
        val workScheduler = (this.tertiary as c1_2).get() as WorkScheduler
        val eventStore = (this.quaternary as ValueProvider<*>).get() as EventStore

        val scheduler = Scheduler()
        scheduler.executor = executor
        scheduler.backends = backendRegistry
        scheduler.workScheduler = workScheduler
        scheduler.eventStore = eventStore
        return scheduler
    }

    fun configure() {
        // Must run on the main thread. The input surface is closed first, and the image reader is
        // closed on the main executor only once that surface's termination future completes.
        Threads.checkMainThread()
        val captureNode = this.secondary as CaptureNode

        Threads.checkMainThread()
        val input = Objects.requireNonNull(captureNode.inputEdge as CaptureInput?)
        val imageReader = Objects.requireNonNull(captureNode.imageReader as SafeImageReader?)

        val surface = Objects.requireNonNull(input.surface)
        surface.close()

        val terminatingSurface = Objects.requireNonNull(input.surface)
        // Wrapping the future keeps a cancellation of the listener chain from cancelling the
        // surface's own termination future.
        val termination = FutureChains.nonCancellationPropagating(terminatingSurface.terminationFuture)
        val closeReader = CloseTask(imageReader, 0)
        termination.addListener(MainExecutors.main(), closeReader)

        val postviewSurface = input.postviewSurface
        // The postview surface is optional, and when present it gets the same close-then-wait
        // handling.
        if (postviewSurface != null) {
            postviewSurface.close()
            val postviewTermination = FutureChains.nonCancellationPropagating(input.postviewSurface.terminationFuture)
            val closePostview = CloseTask(null, 1)
            postviewTermination.addListener(MainExecutors.main(), closePostview)
        }

        // Only checks that the processing node is set.
        (this.tertiary as ProcessingNode).javaClass
    }

    fun updateVelocity(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // The output vector is created once from initialValue and then reused, so a later call
        // overwrites a vector returned earlier.
        if (this.tertiary == null) {
            this.tertiary = initialValue.newVector()
        }
        val size = (this.tertiary as AnimationVector).size()
        for (i in 0 until size) {
            val velocityVector = this.tertiary as AnimationVector
            val decaySpec = this.primary as SplineDecaySpec
            val startVelocity = initialVelocity.get(i)
            // Integer division truncates, so 1,999,999 ns gives 1 ms.
            val playTimeMillis = playTimeNanos / 1000000L
            val flingInfo = (decaySpec.flingCalculator as FlingCalculator).flingInfo(startVelocity)

            val duration = flingInfo.duration
            // Progress is play time over fling duration, with 1.0 used when duration is 0. For 150
            // ms into a 300 ms fling the spline is read at 0.5.
            val velocityCoefficient = FlingSpline.compute(
                if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
            ).velocityCoefficient

            // The distance per millisecond is scaled by 1000 to give a per-second value with the
            // start velocity's sign. For distance 600, duration 300 and coefficient c, the result
            // is 2000c.
            velocityVector.set(
                i,
                Math.signum(flingInfo.initialVelocity) * velocityCoefficient * flingInfo.distance / duration * 1000.0f
            )
        }
        return this.tertiary as AnimationVector
    }

    fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
        val database: RoomDatabase = this.primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        // The insert commits only if it completes; on an exception endTransaction rolls it back.
        try {
            (this.secondary as EntityAdapter).insert(systemIdInfo)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
        val workSpecId = id.workSpecId
        val generationVal = id.generation
        // The two placeholders are bound to the work spec id and the generation widened to long.
        val acquire = RoomSQLiteQuery.acquire(
            "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?",
            2
        )
        acquire.bindString(1, workSpecId)
        acquire.bindLong(2, generationVal.toLong())

        val database: RoomDatabase = this.primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()

        var systemIdInfo: SystemIdInfo? = null
        val query = DBUtil.query(database, acquire, false, null)
        try {
            // Column indices are looked up by name, and a missing column throws before any row is
            // read.
            val workSpecIdIndex = CursorUtil.getColumnIndexOrThrow(query, "work_spec_id")
            val generationIndex = CursorUtil.getColumnIndexOrThrow(query, "generation")
            val systemIdIndex = CursorUtil.getColumnIndexOrThrow(query, "system_id")

            // Only the first matching row is read, and null is returned when nothing matches.
            if (query.moveToFirst()) {
                val sid = query.getString(workSpecIdIndex)
                val gen = query.getInt(generationIndex)
                val sys = query.getInt(systemIdIndex)
                systemIdInfo = SystemIdInfo(sid, gen, sys)
            }
        } finally {
            // The cursor and the pooled query are released even if reading throws.
            query.close()
            acquire.release()
        }
        return systemIdInfo
    }
}
