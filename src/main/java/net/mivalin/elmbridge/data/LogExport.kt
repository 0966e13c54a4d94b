package net.mivalin.elmbridge.data

import net.mivalin.elmbridge.json.Json

/** Exports logged samples as CSV or JSON. */
object LogExport {
    /** Quotes a CSV cell when it holds commas, quotes or line breaks, doubling embedded quotes. */
    private fun csvCell(value: Any?): String {
        // Missing keys and null values become empty cells.
        val text = value?.toString() ?: ""
        val needsQuoting = text.any { it == ',' || it == '"' || it == '\n' || it == '\r' }
        return if (needsQuoting) "\"" + text.replace("\"", "\"\"") + "\"" else text
    }

    /** One line per sample, header included. */
    fun csv(samples: List<Map<String, Any?>>): String {
        // Columns are fixed in this order; other keys in a sample are dropped.
        val header = "t_ms,pid,value,unit"
        val body = samples.map { s ->
            listOf(s["t_ms"], s["pid"], s["value"], s["unit"]).joinToString(",") { csvCell(it) }
        }
        // There is no trailing newline, and an empty list gives just the header.
        return (listOf(header) + body).joinToString("\n")
    }

    /** The samples encoded as JSON. */
    fun json(samples: List<Map<String, Any?>>): String = Json.encode(samples)
}
