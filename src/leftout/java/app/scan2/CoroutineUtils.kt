/*
 * Starts or creates a coroutine from a two-argument block and a completion. When the completion's
 * context is exactly n8.i.J, the completion is wrapped in o8.d_2 or o8.b_2; otherwise it is
 * wrapped in o8.e_2 or o8.c_2.
 */
package app.scan2

fun coroutineSuspended() = o8.a_2.COROUTINE_SUSPENDED

/**
 * Returns the continuation unchanged unless it is a p8.c_2 whose intercepted() gives a non-null
 * result.
 */
fun intercepted(continuation: n8.c_2): n8.c_2 = (continuation as? p8.c_2)?.intercepted() ?: continuation

fun startUninterceptedOrReturn(
    block: Function2<Any?, n8.c_2, Any?>,
    receiver: Any?,
    completion: n8.c_2,
): Any? {
    val context = completion.getContext()
    // Wraps the completion so the block runs as a restricted or a full continuation.
    val wrapped: p8.a_2 = if (context === n8.i.J) o8.d_2(completion) else o8.e_2(completion, context)
    return block.invoke(receiver, wrapped)
}

fun createCoroutine(
    receiver: n8.c_2,
    completion: n8.c_2,
    block: Function2<Any?, n8.c_2, Any?>,
): n8.c_2 {
    // A block that is already a p8.a_2 builds its own continuation through create, so no wrapper
    // is made.
    if (block is p8.a_2) {
        return block.create(receiver, completion)
    }
    val context = completion.getContext()
    return if (context === n8.i.J) {
        o8.b_2(completion, receiver, block)
    } else {
        o8.c_2(completion, context, block, receiver)
    }
}
