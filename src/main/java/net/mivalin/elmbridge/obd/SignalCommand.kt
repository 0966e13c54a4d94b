package net.mivalin.elmbridge.obd

/** One signal command: request and reply headers, mode and payload, polling frequency and the
 *  signals decoded from its reply. */
data class SignalCommand(
    val header: String,
    val replyHeader: String,
    val mode: String,
    val payload: String,
    val freq: Int,
    val signals: List<SignalDef>,
) {
    /**
     * For example mode "01" and payload "0C" give "010C".
     */
    fun command(): String = mode + payload

    /** Number of echoed request bytes ahead of the reply data. */
    fun echoBytes(): Int = when {
        // Mode 22 replies echo the mode byte and a two-byte identifier.
        mode.uppercase() == "22" -> 3
        payload.length >= 2 -> 2
        else -> 1
    }
}
