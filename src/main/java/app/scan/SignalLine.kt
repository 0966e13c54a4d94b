package app.scan

/** One line of the signal feed. */
data class SignalLine(
    val name: String,
    val value: String,
    val unit: String,
    val path: String,
    val error: String?,
)
