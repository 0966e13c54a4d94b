/*
 * Bundles several suspend blocks into one function object: kind picks the branch, target is its
 * receiver and count its numeric input. Kind 0 turns a vehicle fetch into a ScanTargetInfo or
 * null. Kind 1 loops until cancelled, folding ScanLive timing into a ScanSession state flow. The
 * default branch loads scan detail into a ScanViewModel. Only kind 0 returns a value of its own.
 */
package app.scan

import app.garage.ErrResult
import app.garage.SearchApi
import app.garage.Success
import app.vehicle.ScanViewModel
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import net.mivalin.elmbridge.obd.ScanLive

/**
 * Suspend blocks used by the scan screens. [kind] selects the block:
 * 0 looks up a vehicle (the argument is its id), 1 keeps the live scan state fresh,
 * 2 to 4 run UI work on [target], any other value loads the scan detail for [count].
 */
class ScanLiveCoroutine(
    @JvmField val target: Any?,
    @JvmField val count: Long,
    @JvmField val kind: Int,
) : suspend (Any?) -> Any? {

    /**
     * Builds the kind 4 block: count is the timeout in milliseconds and the handler becomes
     * target.
     */
    constructor(count: Long, pointerHandler: y2.w_2) : this(pointerHandler, count, 4)

    constructor(searchApi: SearchApi) : this(searchApi, 0L, 0)

    override suspend fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val id = (arg as Number).toLong()
                return when (val result = (target as SearchApi).fetchVehicle(id)) {
                    is Success -> {
                        val detail = result.value
                        // A missing customer gives an empty name, not null, and an ErrResult
                        // yields null rather than throwing.
                        ScanTargetInfo(
                            detail.id,
                            detail.plate,
                            detail.make,
                            detail.model,
                            detail.year,
                            detail.vin,
                            detail.customer?.name ?: "",
                        )
                    }

                    is ErrResult -> null
                }
            }

            1 -> {
                val session = target as ScanSession
                val stateFlow = session.state
                // Refreshes the live command state every 400 ms until cancelled.
                while (true) {
                    val now = session.clock()
                    val sentAt = ScanLive.sentAt
                    // A sentAt of 0 or less means nothing was sent, so sinceSent stays 0 and the
                    // stalled flag stays false.
                    var sinceSent = 0L
                    if (sentAt > 0L) {
                        sinceSent = System.currentTimeMillis() - sentAt
                    }
                    val startedAt = count
                    var current: ScanState
                    var updated: ScanState
                    do {
                        current = stateFlow.value
                        val live = ScanLive
                        val command = live.command
                        // Whole seconds since count, clamped at 0: now 5300 with count 2000 gives
                        // 3, and a clock behind the start gives 0.
                        val waited = ((now - startedAt) / 1000L).toInt()
                        // Stalled needs a send more than 2500 ms ago and no timeout flag, so 2600
                        // ms gives true and 2500 gives false.
                        updated = current.copy(
                            command = command,
                            liveWaiting = if (waited < 0) 0 else waited,
                            liveStalled = sentAt > 0L && sinceSent > 2500L && !live.timedOut,
                            liveTimeouts = stateFlow.value.liveTimeouts,
                        )
                    } while (!stateFlow.compareAndSet(current, updated))
                    // The loop has no exit, so cancellation takes effect here.
                    delay(400L)
                }
            }

            2 -> {
                (target as c4.i).J.b(count)
            }

            3 -> {
                val animatable = target as w0.c_2
                val targetValue = l2.c_2(count)
                val spec = l1.a0_2.d
                // The raw continuation goes to w0.c_2.c, and this block resumes once that call
                // returns a value or resumes the continuation.
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    w0.c_2.c(animatable, targetValue, spec, null, continuation, 12)
                }
            }

            4 -> {
                val timeout = count
                // A timeout of 5000 waits 4999 then 1 ms; with 0 the first delay is non-positive
                // and returns at once, and L is then resumed with a failure.
                delay(timeout - 1L)
                delay(1L)
                (target as y2.w_2).L?.resumeWith(Result.failure(y2.i(timeout)))
            }

            else -> {
                val id = count
                val viewModel = target as ScanViewModel
                when (val result = viewModel.scanApi.scan(id)) {
                    is Success -> {
                        // Only apply the result if the same scan is still selected.
                        if (viewModel.currentState().selectedId == id) {
                            viewModel.setState(
                                viewModel.currentState().copy(
                                    detail = result.value,
                                    detailLoading = false,
                                    detailFailed = false,
                                )
                            )
                        }
                    }

                    is ErrResult -> {
                        // Detail keeps its previous value here, and only the loading and failed
                        // flags change.
                        if (viewModel.currentState().selectedId == id) {
                            viewModel.setState(
                                viewModel.currentState().copy(
                                    detailLoading = false,
                                    detailFailed = true,
                                )
                            )
                        }
                    }
                }
            }
        }
        return Unit
    }
}
