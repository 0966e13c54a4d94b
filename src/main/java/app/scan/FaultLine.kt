package app.scan

import app.garage.LocalizedText

/** One fault line: code, status, severity and its English and Arabic text. */
data class FaultLine(
    val code: String,
    val status: String,
    val severity: String,
    val en: String,
    val ar: String,
) {
    /** A fault as a scan report from the server carries it (Fault): the text in both languages. */
    constructor(code: String, status: String, severity: String, text: LocalizedText) :
        this(code, status, severity, text.en, text.ar)
}
