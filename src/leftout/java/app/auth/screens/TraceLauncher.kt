/*
 * Starts a TraceTask on the TaskRunner and returns the state it reports into, seeded with INITIAL.
 */
package app.auth.screens

import app.action.ActionCallback
import app.exec.TaskExecutor
import app.scan2.TaskRunner
import app.trace.LiveDataState
import app.trace.TraceTask

fun launch(tracer: LiveDataState, label: String, executor: TaskExecutor, block: ActionCallback?): LiveDataState {
    val state = androidx.lifecycle.g0_2(LiveDataState.INITIAL)
    // The task gets the same state object the caller receives back.
    val task = TraceTask(executor, tracer, label, block, state)
    TaskRunner.execute(task)
    return state
}
