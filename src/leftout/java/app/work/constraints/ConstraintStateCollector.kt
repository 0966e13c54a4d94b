package app.work.constraints

import kotlinx.coroutines.flow.FlowCollector

internal class ConstraintStateCollector(
    private val flow: FlowCollector<Any?>,
    private val constraints: Array<Any?>,
) {
    /**
     * Emits exactly one value per call, and states are checked in array order, so earlier
     * constraints take priority.
     */
    suspend fun invokeSuspend() {
        // The first state that isn't the sentinel wins; if there is none, the sentinel is emitted.
        val firstConstrained = constraints.firstOrNull { it != ConstraintSentinel }
        flow.emit(firstConstrained ?: ConstraintSentinel)
    }
}
