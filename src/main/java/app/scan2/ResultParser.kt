/*
 * Turns decoded JSON values, which are lists and maps of Any?, into the app.scan result types. A
 * wrong top-level type yields null or an empty list, and malformed entries are skipped. Missing
 * fields default to zero, an empty string or false.
 */
package app.scan2

import app.scan.ModuleTally
import app.scan.PackSummary
import app.scan.SignalLine

/** `[{"state":"answered"|...}]` 列表 → 三计数（answered / 其他 / no_answer）。 */
fun parseAnswerTally(json: Any?): ModuleTally? {
    val arr = json as? List<*> ?: return null
    var a = 0; var f = 0; var n = 0
    for (el in arr) {
        val m = el as? Map<*, *> ?: continue
        // Any other state, or no state at all, counts toward the middle tally; for example
        // answered, busy, no_answer and a stateless map give (1, 2, 1).
        when (m["state"]?.toString()) {
            "answered" -> a++
            "no_answer" -> n++
            else -> f++
        }
    }
    if (a + f + n == 0) return null      // 无任何条目时返回 null
    return ModuleTally(a, f, n)
}

/**
 * summary 映射 → [PackSummary]。
 */
fun parseReportSummary(json: Any?): PackSummary? {
    val m = json as? Map<*, *> ?: return null
    return PackSummary(
        answered = readInt("commands_answered", m),
        attempted = readInt("commands_attempted", m),
        decoded = readInt("signals_answered", m),
        slug = m["slug"]?.toString().orEmpty(),
        note = m["note"]?.toString().orEmpty(),
        budgetHit = (m["budget_hit"] == true),
    )
}

/**
 * toInt truncates, so 3.9 reads as 3, and a non-number such as the string "5" reads as 0.
 */
fun readInt(k: String, m: Map<*, *>): Int = (m[k] as? Number)?.toInt() ?: 0

/** 指标清单 → 指标行。 */
@Suppress("UNCHECKED_CAST")
fun parseMetrics(json: Any?): List<SignalLine> {
    val arr = json as? List<*> ?: return emptyList()
    return arr.mapNotNull { item ->
        val m = item as? Map<String, Any?> ?: return@mapNotNull null
        val name = m["name"]?.toString().orEmpty()
        if (name.isBlank()) return@mapNotNull null
        val value = when (val v = m["value"]) {
            null -> ""
            is Number -> {
                // For example 4.0 shows as 4 and 2.5 as 2.50; NaN and infinities fail the checks
                // and take the decimal format.
                val d = v.toDouble()
                // 整数值按整数显示；其余保留 2 位小数。
                if (d == kotlin.math.floor(d) && !d.isInfinite()) d.toLong().toString()
                else "%.2f".format(java.util.Locale.US, d)
            }
            else -> v.toString()
        }
        SignalLine(
            name = name,
            value = value,
            unit = m["unit"]?.toString().orEmpty(),
            path = m["path"]?.toString().orEmpty(),
            error = m["error"]?.toString()?.ifBlank { null },
        )
    }
}
