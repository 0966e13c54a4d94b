package net.mivalin.elmbridge.data

/**
 * One PID catalog entry: the [header] the request is sent to, the [mode] and
 * [pid] of the request, the [formula] used to decode the answer and its [unit].
 */
data class PidSpec(
    val name: String,
    val header: String,
    val mode: String,
    val pid: String,
    val formula: String,
    val unit: String,
)
