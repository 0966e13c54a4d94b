/*
 * Events fed to reduceLink are an open request, a successful or failed open outcome, a drop, and a
 * close request; only Opened carries live handles.
 */
package net.mivalin.elmbridge.obd

sealed interface LinkEvent {
    data class OpenRequested(val label: String) : LinkEvent
    data class Opened(
        val label: String,
        val identity: String,
        val transport: ElmTransport,
        val elm: Elm327,
    ) : LinkEvent

    data class OpenFailed(val reason: String) : LinkEvent

    data class Dropped(val reason: String) : LinkEvent

    data object CloseRequested : LinkEvent
}
