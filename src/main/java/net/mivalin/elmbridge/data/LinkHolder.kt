package net.mivalin.elmbridge.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.mivalin.elmbridge.obd.Elm327
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkEvent
import net.mivalin.elmbridge.obd.LinkState
import net.mivalin.elmbridge.obd.LinkView
import net.mivalin.elmbridge.obd.reduceLink

/**
 * Owns the one live link for the whole process. Every change goes through [reduceLink], and the
 * result is published on [state].
 */
open class LinkHolder(private val clock: () -> Long = { System.currentTimeMillis() }) {
    private val mutable    = MutableStateFlow<LinkState>(LinkState.Closed)
    val state: StateFlow<LinkState> = mutable.asStateFlow()

    // Lets only one [open] run at a time.
    private val mutex = Mutex()

    fun view(): LinkView? = live()?.view
    fun live(): LinkState.Live? = mutable.value as? LinkState.Live
    // attach, drop and close do not take the mutex, so they can run while an open is in progress.
    fun attach(label: String, identity: String, transport: ElmTransport, elm: Elm327) {
        mutable.value = reduceLink(mutable.value, LinkEvent.Opened(label, identity, transport, elm))
    }
    fun drop(reason: String) {
        mutable.value = reduceLink(mutable.value, LinkEvent.Dropped(reason))
    }
    fun close() {
        mutable.value = reduceLink(mutable.value, LinkEvent.CloseRequested)
    }

    /** Returns the live link, opening one with [opener] if none is live; null if opening fails. */
    suspend fun open(label: String, opener: suspend () -> Pair<ElmTransport, Elm327>): LinkState.Live? = mutex.withLock {
        // This check runs inside the lock, so callers that queue behind a successful open get the
        // same link instead of opening a second one.
        live()?.let { return it }
        mutable.value = reduceLink(mutable.value, LinkEvent.OpenRequested(label))
        try {
            val (transport, elm) = opener()
            // The identity comes from the Elm327 that was opened, not from the caller.
            mutable.value = reduceLink(mutable.value,
                LinkEvent.Opened(label, elm.identity, transport, elm))
            live()
        } catch (e: Exception) {
            // Any exception from the opener, cancellation included, is recorded as OpenFailed and
            // yields null. A null message falls back to the fixed text.
            mutable.value = reduceLink(mutable.value,
                LinkEvent.OpenFailed(e.message ?: "The reader did not answer."))
            return null
        }
    }
}
