/*
 * Runs one of several unrelated actions chosen by kind, casting payload to the type that action
 * needs and returning its result, or Unit where the action has none. Kind 8 checks a queued work
 * continuation against its own prerequisites, then validates and processes it inside one database
 * transaction before scheduling. Kind 9 cancels pending jobs, runs an update in its own
 * transaction and reschedules. Both fields are fixed at construction, so invoking the same
 * instance twice repeats the same action.
 */
package androidx.room

import android.app.job.JobScheduler
import android.bluetooth.BluetoothSocket
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import androidx.room.coroutines.AndroidSQLiteDriverConnectionPool
import common.EnqueueValidation
import common.MathUtils
import app.wrapper.TaggedDelegate
import enqueue.ContinuationEnqueuer
import java.io.File
import java.util.concurrent.Callable
import app.launcher.LauncherForwarder
import opener.OpenConfig
import opener.OpenHelper
import app.scan.ScanState
import scheduling.JobSchedulerHelper
import scheduling.JobSchedulerProvider
import app.vehicle.CustomerFormState
import worker.ConnectionMemory
import worker.SchedulerDispatch
import worker.WorkRuntime

/**
 * kind selects the branch in invoke, and any value outside 0..10 falls to the last branch; a
 * payload of the wrong type throws ClassCastException only when invoked, not at construction.
 */
class d_2(@JvmField val kind: Int, @JvmField val payload: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> RoomDatabase.d(payload as Runnable)
            1 -> RoomDatabase.b(payload as Callable<*>)
            2 -> SharedSQLiteStatement.a(payload as SharedSQLiteStatement)
            3 -> AndroidSQLiteDriverConnectionPool.c(payload as AndroidSQLiteDriverConnectionPool)
            // Divides the clamped percent by 100.0f, so a clamped value of 42 yields 0.42f.
            4 -> MathUtils.clamp((payload as ScanState).percent, 0, 100) / 100.0f
            5 -> payload
            6 -> {
                val oc = payload as OpenConfig
                val name = oc.name
                // The no-backup directory is used only when a name exists and inNoBackup is set,
                // and the helper then gets the absolute path under that directory; otherwise
                // oc.name is passed unchanged, even when it is null.
                val helper: SQLiteOpenHelper = if (name != null && oc.inNoBackup) {
                    val file = File(oc.context.noBackupFilesDir, name)
                    OpenHelper(oc.context, file.absolutePath, TaggedDelegate(7), oc.callback, oc.allowDataLoss)
                } else {
                    OpenHelper(oc.context, oc.name, TaggedDelegate(7), oc.callback, oc.allowDataLoss)
                }
                // Write-ahead logging is set on whichever helper was built, before it is returned.
                helper.setWriteAheadLoggingEnabled(oc.writeAheadLogging)
                helper
            }
            7 -> (payload as BluetoothSocket).close()
            8 -> {
                val queued = payload as ConnectionMemory
                val manager = queued.runtime
                val workDatabase = manager.workDatabase
                val prerequisiteQueue = HashSet<String>()
                prerequisiteQueue.addAll(queued.ids)
                val prerequisites = ConnectionMemory.prerequisiteIds(queued)
                // A continuation must not depend on one of its own ids.
                var hasCycles = false
                // Scans the caller's own ids; the first one found among the prerequisites stops
                // the scan and marks a cycle.
                val iterator = prerequisiteQueue.iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        prerequisiteQueue.removeAll(queued.ids)
                        break
                    }
                    if (prerequisites.contains(iterator.next())) {
                        hasCycles = true
                        break
                    }
                }
                if (hasCycles) {
                    throw IllegalStateException("WorkContinuation has cycles ($queued)")
                }
                val configuration = manager.configuration
                // Validation and processing share one transaction; if either throws,
                // endTransaction runs without setTransactionSuccessful and the exception
                // propagates, so needsScheduling stays false and nothing is scheduled.
                workDatabase.beginTransaction()
                var needsScheduling = false
                try {
                    EnqueueValidation.validate(workDatabase, configuration, queued)
                    needsScheduling = ContinuationEnqueuer.processContinuation(queued)
                    workDatabase.setTransactionSuccessful()
                } finally {
                    workDatabase.endTransaction()
                }
                // Scheduling runs only after the transaction has ended, and only when processing
                // reported that something needs scheduling.
                if (needsScheduling) {
                    SchedulerDispatch.schedule(configuration, workDatabase, manager.schedulers)
                }
                Unit
            }
            9 -> {
                val runtime = payload as WorkRuntime
                val workDatabase = runtime.workDatabase
                val context = runtime.context
                // On API 34 and above the provider's scheduler is cleared with cancelAll first;
                // pending jobs from the system JobScheduler are then cancelled one by one on every
                // version.
                if (Build.VERSION.SDK_INT >= 34) {
                    JobSchedulerProvider.get(context).cancelAll()
                }
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
                val jobInfos = JobSchedulerHelper.getPendingJobs(context, jobScheduler)
                if (!jobInfos.isNullOrEmpty()) {
                    for (jobInfo in jobInfos) { JobSchedulerHelper.cancelJob(jobScheduler, jobInfo.id) }
                }
                // The update runs in its own transaction, and the acquired statement is released
                // in the outer finally even when the update or the transaction throws.
                val specQueries = workDatabase.l()
                val database = specQueries.database
                database.assertNotSuspendingTransaction()
                val statement = specQueries.resetStatement
                val query = statement.acquire()
                try {
                    database.beginTransaction()
                    try {
                        query.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    statement.release(query)
                }
                SchedulerDispatch.schedule(runtime.configuration, workDatabase, runtime.schedulers)
                Unit
            }
            10 -> {
                val view = payload as CustomerFormState
                // Sets notes and replaces errors with a new one-entry map keyed "colour" rather
                // than merging into the old map.
                view.notes.value = "Other"
                val errors = mapOf("colour" to view.errorMessage())
                view.errors.value = errors
                Unit
            }
            else -> {
                (payload as LauncherForwarder).launch("android.permission.CAMERA")
                Unit
            }
        }
    }
}
