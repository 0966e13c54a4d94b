package app.advanced

import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats timestamps as `d/M HH:mm` in a given zone. ISO instants and offset
 * date-times are read as they are; a zone-less date and time is taken as UTC.
 */
object TimestampFormat {
    /**
     * Fixed locale, no year, day and month unpadded, 24-hour time.
     */
    val display: DateTimeFormatter = DateTimeFormatter.ofPattern("d/M HH:mm", Locale.US)

    // The zone-less shape: date, "T" or space, time with optional fractional seconds.
    val naiveIso = Regex(
        "^(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}:\\d{2})(\\.\\d{1,6})?$",
    )

    /**
     * Reformat [raw] for the given [zone], or return the input unchanged on a
     * parse failure. Null or blank gives an empty string.
     */
    fun formatForZone(raw: String?, zone: ZoneId): String {
        val text = raw ?: return ""
        if (text.isBlank()) return ""
        // On failure the original text comes back, surrounding spaces included.
        val instant = parseInstant(text.trim()) ?: return text
        return display.format(instant.atZone(zone))
    }

    // Tries an ISO instant, then an offset date-time, then the zone-less form as UTC.
    @JvmStatic
    fun parseInstant(text: String): Instant? {
        // Order matters. Offset forms go to OffsetDateTime, and only the zone-less form is assumed
        // UTC.
        return try {
            Instant.parse(text)
        } catch (ignored: DateTimeException) {
            null
        } ?: try {
            OffsetDateTime.parse(text).toInstant()
        } catch (ignored: DateTimeException) {
            null
        } ?: try {
            // No match ends parseInstant with null straight from this block.
            val match = naiveIso.matchEntire(text) ?: return null
            val date = match.destructured.component1()
            val time = match.destructured.component2()
            val shutter = match.destructured.component3()
            // A space separator becomes "T" for LocalDateTime.parse; an empty fraction adds
            // nothing.
            val naive = LocalDateTime.parse("${date}T$time$shutter")
            naive.toInstant(ZoneOffset.UTC)
        } catch (ignored: DateTimeException) {
            null
        }
    }
}
