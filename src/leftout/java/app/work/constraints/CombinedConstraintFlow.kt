/*
 * Merges several state flows: whenever any source emits, the latest value from each goes to
 * ConstraintStateCollector, which emits the first non-sentinel state, else the sentinel.
 */
package app.work.constraints

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

internal class CombinedConstraintFlow(
    private val flows: Array<Flow<Any?>>,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        combineTransform<Any?, Any?>(*flows) { states ->
            ConstraintStateCollector(this, states).invokeSuspend()
        }.collect(collector)
    }
}
