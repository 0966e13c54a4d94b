/*
 * Suspend callback that ignores both of its arguments and sets the shared boolean ref to true, so
 * any holder of the same Ref can see that it ran.
 */
package app.launcher

import kotlin.jvm.internal.Ref

class FlagSetterSuspend(
    private val flag: Ref.BooleanRef
) : suspend (Any?, Throwable) -> Unit {

    override suspend fun invoke(collector: Any?, error: Throwable) {
        flag.element = true
    }
}
