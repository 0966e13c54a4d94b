/*
 * When resumed, it stores the delivered value in result, sets the sign bit of label and calls
 * w0.d_2.b again, passing null and 0L for the other arguments and itself as the last one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package animation

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Keeps the state of w0.d_2.b across its suspensions.
class KeyframeContinuation(continuation: Continuation<Any?>?) : ContinuationImpl(continuation) {
    var label: Int = 0
    var owner: w0.j_2? = null
    var spec: w0.f? = null
    var animation: ((Any?) -> Any?)? = null
    var target: kotlin.jvm.internal.x? = null

    var result: Any? = null

    override fun invokeSuspend(obj: Any?): Any? {
        result = obj
        label = label or Int.MIN_VALUE
        return w0.d_2.b(null, null, 0L, null, this)
    }
}
