/*
 * Holds the tracker's shared timeout and log tag, and starts tracking one work spec's constraints
 * in a new coroutine on the given dispatcher.
 */
package app.work.constraints

import app.geometry.path.PathBuilder
import app.session.RawPoint
import app.work.WorkLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

val TIMEOUT_MS = 1000L

val TAG: String = WorkLogger.tagWithPrefix("WorkConstraintsTracker")

fun PathBuilder.startTracking(
    workSpec: RawPoint,
    dispatcher: CoroutineDispatcher,
    listener: ConstraintsStateListener,
): Job {
    // The Job is the scope's parent, so cancelling the returned Job stops the launched tracking
    // coroutine.
    val job = Job()
    val scope = CoroutineScope(dispatcher + job)
    scope.launch {
        trackConstraints(workSpec, listener)
    }
    return job
}
