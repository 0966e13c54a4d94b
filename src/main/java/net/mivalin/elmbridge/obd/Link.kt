/*
 * Reduces link events to the next link state, and closes the Live state's transport when a drop or
 * close moves away from it. A new Opening starts only from Closed or Dropped. Open outcomes count
 * only while Opening.
 */
package net.mivalin.elmbridge.obd

/** Next link state for [event]; closing a live link also closes its transport. */
fun reduceLink(state: LinkState, event: LinkEvent): LinkState =
    when (event) {
        is LinkEvent.OpenRequested ->
            when (state) {
                is LinkState.Live, is LinkState.Opening -> state
                else -> LinkState.Opening(event.label)
            }
        is LinkEvent.Opened ->
            if (state is LinkState.Opening) {
                LinkState.Live(event.label, event.identity, event.transport, event.elm)
            } else {
                state
            }
        is LinkEvent.OpenFailed ->
            if (state is LinkState.Opening) LinkState.Dropped(event.reason) else state
        is LinkEvent.Dropped ->
            when (state) {
                // Repeated drops keep the first reason, and a drop after closing stays Closed.
                LinkState.Closed, is LinkState.Dropped -> state
                else -> {
                    // Only Live holds a transport, so a drop while Opening closes nothing.
                    if (state is LinkState.Live) state.transport.closeQuietly()
                    LinkState.Dropped(event.reason)
                }
            }
        LinkEvent.CloseRequested ->
            when (state) {
                LinkState.Closed -> state
                else -> {
                    if (state is LinkState.Live) state.transport.closeQuietly()
                    LinkState.Closed
                }
            }
    }

fun LinkState.isLive(): Boolean = this is LinkState.Live

/**
 * Swallows any close error so that the transition still returns its new state.
 */
private fun ElmTransport.closeQuietly() {
    try {
        close()
    } catch (e: Exception) {
    }
}
