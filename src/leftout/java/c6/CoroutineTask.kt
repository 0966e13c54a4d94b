/*
 * Holds many unrelated suspend bodies in one function object. The integer kind chosen at
 * construction picks the branch of invoke, and the slots first, second and third carry that
 * branch's inputs, cast back to their expected types when it runs. The secondary constructors fill
 * only some slots and either fix or pass the kind, and none keeps its completion argument.
 * Branches cover network-callback registration, flow collection, queuing bring-into-view requests,
 * starting work, and loading pages or submitting a form for view models. Each branch casts the
 * receiver to its own type, and every branch except kind 19 returns Unit.
 */
package c6

import a1.n_2
import android.net.NetworkRequest
import android.os.Build
import app.geometry.path.t1_2
import d1.m0_2
import d2.o_2
import e3.a1_2
import f3.k3_2
import f3.v1_2
import app.session.p_2
import h1.f0_2
import h1.z0_2
import h9.a0_2
import h9.j0_2
import h9.x
import j9.s_2
import j9.t_2
import java.util.concurrent.CancellationException
import k9.h0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import l1.i0_2
import l1.z_2
import app.scan2.cc
import app.ui3.e1_2
import app.auth.screens.ue
import app.garage.Failure
import app.garage.Page
import app.garage.ServerError
import app.garage.SubmitResponse
import app.garage.Success
import app.garage.ValidationError
import t1.b2_2
import t1.d2_2
import t1.j1_2
import t1.l1_2
import t1.p0_2
import t1.w0_2
import app.advanced.ListMerger
import animation.d1_2
import animation.k1_2
import animation.o1_2
import animation.t0_2
import session.o0_2
import session.q0_2
import x5.q_2
import x5.r_2
import app.db.n0_2
import app.vehicle.DetailsViewModel
import app.vehicle.ListViewModel
import app.vehicle.PhoneFormState
import app.vehicle.PhoneFormViewModel
import z0.b1_2
import z0.d0_2
import z0.k0_2
import z0.l0_2

/**
 * Suspend block shared by several call sites; [kind] selects which body runs.
 */
class CoroutineTask private constructor(
    @JvmField val kind: Int,
    @JvmField var first: Any?,
    @JvmField var second: Any?,
    @JvmField val third: Any?
) : suspend (Any?) -> Any? {

    /**
     * Fixes kind 2, with node, target and the bounds provider landing in first, second and third.
     */
    constructor(node: e1.g_2, target: a1_2, bounds: () -> l2.d_2?, completion: Continuation<*>?) :
        this(2, node, target, bounds)

    /**
     * General form, with the kind passed last, all three slots set and the completion dropped.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, first, second, third)

    /**
     * first stays null, so a kind whose body casts first to a non-null type would throw if it were
     * built this way.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, null, second, third)

    constructor(third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, null, null, third)

    /**
     * Kind 18 keeps the block in second and the completer in third.
     */
    constructor(block: suspend (x) -> Any?, completer: e4.i, completion: Continuation<*>?) :
        this(18, null, block, completer)

    /**
     * Kind 27 has no branch of its own and is served by the else branch, which calls the block
     * stored in first.
     */
    constructor(block: suspend (k0_2, l2.c_2) -> Any?, scope: k0_2, change: y2.p_2, completion: Continuation<*>?) :
        this(27, block, scope, change)

    constructor(node: b1_2, block: suspend (z0.a1_2) -> Any?, completion: Continuation<*>?) :
        this(26, null, node, block)

    /**
     * A receiver or slot of the wrong type for the chosen kind fails its cast inside the branch,
     * not at construction.
     */
    override suspend fun invoke(receiver: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = receiver as t_2
                val tracker = third as g_2
                val request: NetworkRequest? = (second as x5.d_2).a()
                if (request == null) {
                    // Nothing to watch: close the channel right away.
                    (scope as s_2).M.k(null, false)
                } else {
                    // The job is launched before the callback is built, because the callback is
                    // constructed around that job.
                    val job = a0_2.v(scope, null, null, a1.g_2(tracker, scope, null, 5), 3)
                    val callback = e_2(job, scope)
                    r_2.d().a(m_2.a, "NetworkRequestConstraintController register callback")
                    tracker.a.registerNetworkCallback(request, callback)
                    cc.a(scope, d_2(tracker, 0, callback))
                }
            }
            1 -> {
                val spec = second as p_2
                val controllers = first as t1_2
                // Every entry of controllers.J is cast to d6.d_2, and entries rejected by b(spec)
                // add no flow. An empty result still builds the combined flow, from an empty
                // array.
                val flows = controllers.J
                    .filter { (it as d6.d_2).b(spec) }
                    .map { (it as d6.d_2).c(spec.j) }
                val flow = h0_2.h(l_2(flows.toList().toTypedArray()))
                flow.collect(a1.f(third as i, 1, spec))
            }
            2 -> {
                val modifierNode = first as e1.g_2
                val node = modifierNode.W
                val bounds = e1.e_2(modifierNode, second as a1_2, third as () -> l2.d_2?)
                // Bounds are read once up front. When they are null, or K0 accepts them with d0,
                // the call returns without suspending.
                val rect = bounds.invoke() as l2.d_2?
                if (rect != null && !node.K0(rect, node.d0)) {
                    suspendCancellableCoroutine<Unit> { continuation ->
                        val request = z0.h_2(bounds, continuation)
                        val requests = node.Z
                        val queue = requests.a
                        val requestRect = bounds.invoke() as l2.d_2?
                        if (requestRect == null) {
                            // Bounds that vanished between the two reads end the call at once,
                            // without queuing anything.
                            continuation.resume(Unit)
                        } else {
                            // The cancellation handler is installed before the request enters the
                            // queue.
                            continuation.invokeOnCancellation(j1_2(requests, 18, request) as (Throwable?) -> Unit)
                            // Queue the request right behind the last one whose bounds contain it.
                            var inserted = false
                            // Scans from the newest queued request back to the oldest. Example:
                            // with queue bounds [A, B] and a new rect R lying inside B, at index 1
                            // the intersection equals R, so R is inserted at index 2, right after
                            // B.
                            for (index in queue.L - 1 downTo 0) {
                                // A queued request whose bounds provider now returns null is
                                // skipped and neither hosts nor blocks the new one.
                                val existing = (queue.J[index] as z0.h_2).a.invoke() as l2.d_2? ?: continue
                                val intersection = requestRect.d(existing)
                                // The intersection equals requestRect only when the new rect lies
                                // wholly inside the existing one.
                                if (intersection == requestRect) {
                                    queue.b(index + 1, request)
                                    inserted = true
                                    break
                                }
                                // If the existing rect is not inside the new one either, the two
                                // only partly overlap or are disjoint, and the cancellation below
                                // is issued.
                                if (intersection != existing) {
                                    val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                    for (ignored in queue.L - 1..index) {
                                        (queue.J[index] as z0.h_2).b.d(cause)
                                    }
                                }
                            }
                            if (!inserted) {
                                // When no queued request contains the new one, it goes to the
                                // front of the queue.
                                queue.b(0, request)
                            }
                            if (!node.e0) {
                                node.L0()
                            }
                        }
                    }
                }
            }
            3 -> {
                val channel = third as j9.e_2
                var failure: Throwable? = null
                try {
                    // Loops until the iterator reports no more elements. The received values are
                    // discarded and only act as signals.
                    val iterator = j9.b_2(channel)
                    while (iterator.b()) {
                        iterator.c()
                        v1_2.b.set(false)
                        // The observer check runs under the o_2.b lock, while o_2.a() is called
                        // only after that lock is released.
                        val needsAdvance = synchronized(o_2.b) {
                            val observers = (o_2.i.get() as d2.c_2).h
                            observers != null && observers.h()
                        }
                        if (needsAdvance) {
                            o_2.a()
                        }
                    }
                } catch (e: Throwable) {
                    failure = e
                    // The failure is recorded for the finally block and then rethrown, so the
                    // caller still sees it.
                    throw e
                } finally {
                    // Closes the channel on every exit: null after a normal end, a cancellation
                    // passed through unchanged, and any other failure wrapped in a new
                    // CancellationException with that failure as its cause.
                    channel.e(
                        failure?.let {
                            it as? CancellationException
                                ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
                        }
                    )
                }
            }
            4 -> {
                a0_2.h(f0_2(receiver as y2.x, second as z0_2, third as i0_2, null))
            }
            5 -> {
                val scope = receiver as y2.x
                // The tracker is built from the c0 value reached through e3.f.t for this scope.
                val tracker = m0_2(e3.f.t(scope).c0)
                ue.b(scope, i1.a_2(second as a0.j_2, tracker, third as z0_2, null))
            }
            6 -> {
                val scope = receiver as x
                val flow = l_2(k3_2(z_2(second as d2_2, 1), null))
                flow.collect(a1.f(third as w0.c_2, 4, scope))
            }
            7 -> {
                val backStack = second as t1.t0_2
                // Takes the second-to-last back-stack entry, so the stack must hold at least two
                // entries or the index throws.
                val entry = (backStack.value as List<*>)[(backStack.value as List<*>).size - 2] as k5.l_2
                (first as t0_2).m((third as w0_2).h(), entry)
            }
            8 -> {
                val channel = (third as l9.e_2).f(receiver as x)
                h0_2.i(second as k9.i, channel, true)
            }
            9 -> {
                val interaction = third as n_2
                val node = second as o1.c_2
                val interactions = node.g0
                // The finally block makes sure the interaction is passed to node.g0 and e3.f.m
                // runs, even when the call on first throws or is cancelled.
                try {
                    (first as o1.j_2).a()
                } finally {
                    interactions.g(interaction)
                    e3.f.m(node)
                }
            }
            10 -> {
                val scope = receiver as x
                (second as a1.k_2).a().collect(a1.f(third as o1.a_2, 5, scope))
            }
            11 -> {
                val scope = receiver as x
                (second as a1.k_2).a().collect(k9.s_2(ArrayList<Any?>(), scope, third as e1_2, 3))
            }
            12 -> {
                (second as l1_2).a(receiver as x, third as p0_2)
            }
            13 -> {
                val flow = third as k9.h_2
                val context = second as n8.h_2
                val scope = receiver as t1.e1_2
                // When the context equals n8.i.J, the flow is collected directly in this
                // coroutine. Any other context sends the collection through a0_2.C with that
                // context.
                if (context == n8.i.J) {
                    flow.collect(b2_2(scope, 0))
                } else {
                    a0_2.C(context, a1.g_2(flow, scope, null, 28))
                }
            }
            14 -> {
                val state = second as k1_2
                val scope = receiver as t1.e1_2
                val flow = l_2(k3_2(v0.n_2(state, 0), null))
                flow.collect(k9.s_2(scope, state, third as t1.t0_2, 4))
            }
            15 -> {
                // Reveals the items one by one, 150 ms apart.
                val index = second as t1.t0_2
                index.value = 0
                // Stops once the flag in third is false or the index reaches the last item index.
                // Example: with 4 items (lastIndex 3) the index goes 0, 1, 2, 3 over about 450 ms.
                // With one item or none, the loop never runs.
                while ((third as t1.t0_2).value as Boolean &&
                    (index.value as Number).toInt() < (first as app.session2.ItemGroup).items.lastIndex
                ) {
                    a0_2.i(150L)
                    index.value = (index.value as Number).toInt() + 1
                }
            }
            16 -> {
                val state = third as o1_2
                val impl = state as t0_2
                ((w0.n1.a as j8.e_2).value as d2.x).d(impl, d1_2.N, impl.g)
                val mutex = impl.j
                // impl.d and impl.i are changed only while impl.j is locked, and the unlock in
                // finally runs even if resuming throws.
                mutex.lock(null)
                try {
                    impl.d = state.b()
                    // A pending continuation in i is resumed and then cleared, so it is never
                    // resumed twice.
                    impl.i?.resume(state.b())
                    impl.i = null
                } finally {
                    mutex.unlock(null)
                }
            }
            17 -> {
                (first as a1.l_2).b(second as a1.j_2)
                (third as j0_2?)?.a()
            }
            18 -> {
                val completer = third as e4.i
                try {
                    // A result goes to completer.b(...), a cancellation sets d and may clear the
                    // completer, and any other throwable goes to completer.c.
                    val result = (second as suspend (x) -> Any?).invoke(receiver as x)
                    completer.b(result)
                } catch (e: CancellationException) {
                    completer.d = true
                    val future = completer.b
                    // The three completer fields are cleared only when cancel(true) on the held
                    // future's K succeeds, and they stay set otherwise.
                    if (future != null && future.K.cancel(true)) {
                        completer.a = null
                        completer.b = null
                        completer.c = null
                    }
                } catch (e: Throwable) {
                    completer.c(e)
                }
            }
            19 -> {
                val worker = second as q_2
                val wrapper = first as n0_2
                val spec = wrapper.a
                // Expedited work runs in the foreground before API 31.
                if (spec.q && Build.VERSION.SDK_INT < 31) {
                    val mainThreadExecutor = wrapper.e.M as d0.g_2
                    // This runs through a0_2.C before startWork below, using a context derived
                    // from the main-thread executor.
                    a0_2.C(
                        a0_2.l(mainThreadExecutor),
                        c.j_2(worker, spec, third as h6.l_2, wrapper.b, null, 2)
                    )
                }
                r_2.d().a(y5.o0_2.a, "Starting work for " + spec.c)
                val future = worker.startWork()
                // This is the only branch that returns a value: the result built from the started
                // future and the worker, not Unit.
                return y5.o0_2.a(future, worker)
            }
            20 -> {
                val viewModel = first as ListViewModel
                // Only Success and Failure are matched. On success, the fetched page items are
                // merged with cachedItems. On failure, the current displayedItems are merged with
                // cachedItems again, so the list stays filled from the cache.
                when (val result = viewModel.repository.api.fetchPage(second as String, third as Int?)) {
                    is Success<*> -> viewModel.updateState(
                        viewModel.currentState().copy(
                            displayedItems = ListMerger.merge(
                                viewModel.currentState().cachedItems,
                                (result.value as Page).items
                            )
                        )
                    )
                    is Failure -> viewModel.updateState(
                        viewModel.currentState().copy(
                            displayedItems = ListMerger.merge(
                                viewModel.currentState().cachedItems,
                                viewModel.currentState().displayedItems
                            )
                        )
                    )
                }
            }
            21 -> {
                val state = second as PhoneFormState
                val viewModel = first as PhoneFormViewModel
                // Old errors and the generic flag are cleared, and loading is set, before the
                // call, so a stale error never shows beside the loading state.
                viewModel.updateState(state.copy(isLoading = true, errors = emptyMap(), hasGenericError = false))
                // Both form inputs are trimmed, while the value from third is passed between them
                // unchanged.
                val result = viewModel.api.submit(
                    viewModel.itemId,
                    state.primaryInput.trim(),
                    third as String,
                    state.secondaryInput.trim()
                )
                when (result) {
                    is Success<*> -> viewModel.updateState(
                        viewModel.currentState().copy(
                            isLoading = false,
                            response = result.value as SubmitResponse,
                            hasGenericError = false
                        )
                    )
                    is Failure -> {
                        var errors: Map<String, List<String>>? = null
                        val error = result.error
                        val fallback = "invalid_phone"
                        // Non-empty field errors are used as given. A ServerError with code
                        // invalid_phone becomes a phone error whose text is the server message, or
                        // the code itself when that message is blank. Anything else, including
                        // empty field errors, sets hasGenericError instead.
                        if (error is ValidationError) {
                            if (error.fieldErrors.isNotEmpty()) {
                                errors = error.fieldErrors
                            }
                        } else if (error is ServerError) {
                            if (error.code == "invalid_phone") {
                                val message = error.message
                                errors = mapOf("phone" to listOf(if (!message.isBlank()) message else fallback))
                            }
                        }
                        // isLoading is cleared on both the field-error path and the generic-error
                        // path.
                        viewModel.updateState(
                            if (errors != null) {
                                viewModel.currentState().copy(isLoading = false, errors = errors, hasGenericError = false)
                            } else {
                                viewModel.currentState().copy(isLoading = false, hasGenericError = true)
                            }
                        )
                    }
                }
            }
            22 -> {
                val viewModel = first as DetailsViewModel
                // Unlike kind 20, a failure here leaves the state untouched.
                when (val result = viewModel.api.fetchPage(second as String, third as Int?)) {
                    is Success<*> -> viewModel.updateState(
                        viewModel.currentState().copy(
                            displayedItems = ListMerger.merge(
                                viewModel.currentState().cachedItems,
                                (result.value as Page).items
                            )
                        )
                    )
                    is Failure -> {}
                }
            }
            23 -> {
                val dragging = (second as z0.m_2).d
                dragging.value = true
                // d is reset in finally, so it turns false again even if the block throws or is
                // cancelled.
                try {
                    (third as suspend (l0_2) -> Any?).invoke(receiver as l0_2)
                } finally {
                    dragging.value = false
                }
            }
            24 -> {
                val controller = first as z0.m_2
                val scrollable = controller.c
                val interactionSource = controller.b
                // Wraps the caller's block in a kind-23 task, so the controller's d flag stays
                // true while that block runs.
                val block = CoroutineTask(controller, third, null, 23)
                a0_2.h(q0_2(second as o0_2, scrollable, block, interactionSource, null))
            }
            25 -> {
                (second as d0_2).invoke(j1_2(receiver as z0.a1_2, 20, third as b1_2))
            }
            26 -> {
                val node = second as b1_2
                node.h = receiver as l0_2
                (third as suspend (z0.a1_2) -> Any?).invoke(node.i)
            }
            else -> {
                (first as suspend (k0_2, l2.c_2) -> Any?).invoke(second as k0_2, l2.c_2((third as y2.p_2).c))
            }
        }
        // Every branch except kind 19 ends here and yields Unit, whatever its inner call returned.
        return Unit
    }
}
