/*
 * Handles back-gesture events for a BackDispatcher: kind 0 picks the last enabled callback as the
 * active one and tells it the gesture started, and any other kind passes progress to the active
 * callback, falling back to the last enabled one when none is active.
 */
package app.navigation

import functions.ArgCallback
import kotlin.jvm.internal.Lambda
import lang.VoidResult

/**
 * Forwards a back gesture to the dispatcher's callbacks: [kind] 0 starts the gesture,
 * any other value reports its progress.
 */
class BackEventHandler(dispatcher: BackDispatcher, kind: Int) : Lambda<Any?>(1), ArgCallback {
    @JvmField
    val kind: Int = kind

    @JvmField
    val dispatcher: BackDispatcher = dispatcher

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                val backEvent = o as BackEvent
                val callbacks = dispatcher.callbacks
                // Pick the last enabled callback.
                val iterator = callbacks.listIterator(callbacks.length())
                var found: Any? = null
                do {
                    if (!iterator.hasPrevious()) {
                        found = null
                        break
                    }
                    found = iterator.previous()
                } while (!(found as BackCallback).enabled)
                val callback = found as BackCallback?
                if (dispatcher.activeCallback != null) {
                    dispatcher.cancelActiveCallback()
                }
                dispatcher.activeCallback = callback
                callback?.handleOnBackStarted(backEvent)
                VoidResult.INSTANCE
            }
            else -> {
                val backEvent = o as BackEvent
                var callback = dispatcher.activeCallback
                // Without an active callback, the same backward search is repeated, but the result
                // is not stored as active.
                if (callback == null) {
                    val callbacks = dispatcher.callbacks
                    val iterator = callbacks.listIterator(callbacks.length())
                    var found: Any? = null
                    while (iterator.hasPrevious()) {
                        val candidate = iterator.previous()
                        if ((candidate as BackCallback).enabled) {
                            found = candidate
                            break
                        }
                    }
                    callback = found as BackCallback?
                }
                callback?.handleOnBackProgressed(backEvent)
                VoidResult.INSTANCE
            }
        }
    }
}
