/*
 * Two suspend extension helpers: one keeps requesting Final-pass results, the other passes a block
 * and the caller's coroutine context to I0.
 */
package app.auth.screens

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

// Keeps awaiting final-pass events for as long as any change is still flagged.
internal suspend fun y2.w_2.processFinalEvent() {
    val instance: y2.w_2 = this
    val initialEvent: y2.g_2 = instance.N.a0
    // When no entry in the current value is flagged, the function returns without making any Final
    // call.
    if (!initialEvent.a.any(predicate = { event: y2.p_2 -> event.d })) {
        return
    }
    do {
        val event: y2.g_2 = instance.e(y2.h_2.Final)
    } while (event.a.any(predicate = { e: y2.p_2 -> e.d }))
}

internal suspend fun y2.x.runInScope(
    block: suspend y2.x.() -> Unit,
) {
    val instance: y2.x = this
    val context: CoroutineContext = coroutineContext
    instance.I0(h1.w0_2(context, block, null))
}
