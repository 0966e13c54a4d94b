package net.mivalin.elmbridge.obd

/**
 * The adapter session, as pure data. `Live` holds the live handles.
 */
sealed interface LinkState {

    data object Closed : LinkState

    data class Opening(val label: String, val at: Long = 0) : LinkState

    data class Live(
        val label: String,
        val identity: String,
        val transport: ElmTransport,
        val elm: Elm327,
        val since: Long = 0,
    ) : LinkState {
        /**
         * Leaves out the transport and adapter handles, keeping only label, identity and since.
         */
        val view: LinkView get() = LinkView(label, identity, since)
    }

    data class Dropped(val reason: String, val at: Long = 0) : LinkState
}
