package app.scan

/** One fault line: code, status, severity and its English and Arabic text. */
data class FaultLine(
    val code: String,
    val status: String,
    val severity: String,
    val en: String,
    val ar: String,
)
