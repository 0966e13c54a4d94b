package app.advanced

/**
 * A titled group of result lines.
 */
data class ResultBlock(val title: String, val lines: List<String>)
