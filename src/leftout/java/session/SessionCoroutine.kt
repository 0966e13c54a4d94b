/*
 * Runs one of several suspend bodies picked by kind, as a two-argument suspend lambda that carries
 * a receiver and a captured argument. invoke makes a fresh instance through create and starts it
 * with Unit. Every branch treats label 0 as the first run and label 1 as a resumption, and throws
 * on any other label. Kinds 0 to 3 and the default make one suspending call and then return Unit.
 * Kind 4 runs a search and merges the years into the saver's state, while kind 5 gets a transport
 * for a stored choice, reads a VIN and closes it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package session

import app.advanced.ObdLists
import app.garage.ErrResult
import app.garage.Result
import app.garage.Success
import app.vehicle.LocalVinStore
import app.vehicle.NoVin
import app.vehicle.ResultSaver
import app.vehicle.VinUnavailable
import app.vehicle.VinValue
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.readVinFromAdapter

/**
 * receiver is mutable so create can set it after construction; kind is copied into every instance
 * create makes, so a lambda keeps its body across invocations.
 */
internal class SessionCoroutine(
    var receiver: Any?,
    val argument: Any?,
    completion: Continuation<Any?>?,
    val kind: Int
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {

    constructor(
        argument: Any?,
        completion: Continuation<Any?>?,
        kind: Int
    ) : this(null, argument, completion, kind)

    /**
     * Stays 0 until a body starts its one suspending call and is 1 afterwards; invokeSuspend
     * throws IllegalStateException for any other value.
     */
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Kinds 0 and 4 keep their captured receiver; the others take the new one.
        val created = if (kind == 0 || kind == 4) {
            SessionCoroutine(receiver, argument, completion as Continuation<Any?>, kind)
        } else {
            SessionCoroutine(argument, completion as Continuation<Any?>, kind).also {
                it.receiver = value
            }
        }
        return created as Continuation<Unit>
    }

    /**
     * Unit is the first result passed in, so throwOnFailure lets it through; a new instance per
     * call keeps label and receiver separate between invocations.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as SessionCoroutine).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
	    return when (kind) {
            0 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resumption the delivered value is only checked for failure and then
                    // dropped, so this body returns Unit.
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val source = receiver as a1.l_2
                    val event = argument as a1.i
                    // label is set before the call so that, if it suspends, the later resume takes
                    // the label 1 path instead of repeating the call.
                    label = 1
                    if (source.b(event, this) === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                outcome
            }

            1 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = receiver as y2.x
                    val state = argument as x0.p_2
                    label = 1
                    val block = x0.o_2(state, null)
                    val onEvent = p2.a_2(11, state)
                    z0.l1_2.a
                    val scopeHandle = z0.k0_2(scope)
                    var scopeResult = h9.a0_2.h(ba.p0_2(scope, block, onEvent, scopeHandle, null), this)
                    // outcome becomes the suspension marker only when h9.a0_2.h returns it; any
                    // other return value is turned into Unit by this step and the next.
                    if (scopeResult !== COROUTINE_SUSPENDED) {
                        scopeResult = Unit
                    }
                    if ((if (scopeResult !== COROUTINE_SUSPENDED) Unit else scopeResult) === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                outcome
            }

            2 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = receiver as y2.x
                    // Kinds 2 and 3 both hand an l1.v_2 value to p7.ue.b with the scope and this
                    // continuation; they differ in the wrapped value and in the last l1.v_2
                    // argument, which is 1 here and 2 there.
                    val handler = l1.v_2(argument as x0.f, null, 1)
                    label = 1
                    if (p7.ue.b(scope, handler, this) === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                outcome
            }

            3 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = receiver as y2.x
                    val onEvent = p2.a_2(13, argument as y0.j_2)
                    label = 1
                    val gestureResult = p7.ue.b(scope, l1.v_2(onEvent, null, 2), this)
                    if ((if (gestureResult !== COROUTINE_SUSPENDED) Unit else gestureResult) === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                outcome
            }

            4 -> {
                // This is the saver given at construction, since create keeps the receiver for
                // this kind.
                val saver = receiver as ResultSaver
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                    outcome = result
                } else {
                    result.throwOnFailure()
                    val api = saver.api
                    val query = argument as String
                    label = 1
                    // this is the completion of the search lambda, so a suspended search later
                    // resumes this object into the label 1 branch with the search value as result,
                    // which then follows the same path as a value returned without suspending.
                    outcome = suspend { api.search(query) }.startCoroutineUninterceptedOrReturn(this)
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }

                // A value that is not a Result throws ClassCastException. Success replaces
                // yearChoices with the merge of the current make and the returned list, and
                // ErrResult or any other Result leaves the state unchanged.
                when (val searchResult = outcome as Result) {
                    is Success -> saver.updateState(
                        saver.currentState().copy(
                            yearChoices = ObdLists.mergeWithCurrent(
                                saver.currentState().make,
                                searchResult.value as List<Int>
                            )
                        )
                    )
                    is ErrResult -> Unit
                }

                Unit
            }

            5 -> {
                val store = argument as LocalVinStore
                val memory = store.memory
                val connected: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A failure delivered on resumption is rethrown by throwOnFailure and, if it
                    // is an Exception, turned into VinUnavailable; other Throwables propagate.
                    try {
                        result.throwOnFailure()
                        connected = result
                    } catch (e: Exception) {
                        return VinUnavailable
                    }
                } else {
                    result.throwOnFailure()
                    val defaultChoice = memory.loadDefaultChoice()
                    val savedChoice = memory.loadChoice()
                    // The default choice wins over the saved one, and with neither set the body
                    // returns VinUnavailable without suspending; for example, with default null
                    // and a saved choice present, the saved choice is used.
                    val pref = defaultChoice ?: savedChoice ?: return VinUnavailable
                    try {
                        val links = store.links
                        label = 1
                        connected = suspend { links.checkReaderAsync(pref) }.startCoroutineUninterceptedOrReturn(this)
                        if (connected === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: Exception) {
                        return VinUnavailable
                    }
                }

                // A null or non-ElmTransport value fails the cast and yields VinUnavailable.
                val session = try {
                    connected as ElmTransport
                } catch (e: Exception) {
                    return VinUnavailable
                }
                // Every exit after the transport is obtained closes it: Exceptions close and
                // return VinUnavailable, other Throwables close and rethrow, and success closes
                // before returning; close failures are swallowed by runCatching.
                val vinResult = try {
                    val vin = session.readVinFromAdapter()
                    // A null, empty or whitespace-only VIN gives NoVin; anything else gives
                    // VinValue.
                    if (!vin.isNullOrBlank()) VinValue(vin)
                    else NoVin
                } catch (e: Exception) {
                    runCatching { session.close() }
                    return VinUnavailable
                } catch (e: Throwable) {
                    runCatching { session.close() }
                    throw e
                }
                runCatching { session.close() }
                vinResult
            }

            else -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = receiver as y2.x
                    // The three callbacks all capture this same shared object along with state,
                    // and the two z0.z_2 handlers differ only in their second argument, 0 and 1.
                    val shared = n0.h_2()
                    val state = argument as z0.v0_2
                    val firstCallback = h1.j1_2(state, 5, shared)
                    val secondCallback = t1.j1_2(shared, 19, state)
                    val startHandler = z0.z_2(state, 0)
                    val endHandler = z0.z_2(state, 1)
                    val thirdCallback = c3.b0_2(shared, 18, state)
                    val block = z0.y_2(state, scope, firstCallback, secondCallback, startHandler, endHandler, thirdCallback, null)
                    // label is set before h9.a0_2.h gets the combined block, so a resume lands in
                    // the label 1 branch and returns Unit.
                    label = 1
                    if (h9.a0_2.h(block, this) === COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                outcome
            }
        }
    }
}
