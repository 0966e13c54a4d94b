package app.lifecycle

import app.auth.screens.VinValidation as VinValidator

/**
 * Per-slot scan state: how often each VIN candidate has been seen, and whether one has already
 * been confirmed.
 */
class ScanDeduper {
    /**
     * Seen count for each candidate VIN across all batches.
     */
    val counts = LinkedHashMap<String, Int>()
    var confirmed = false

    companion object {
        val SEPARATORS = setOf(' ', '\t', '\n', '\r', '\u00a0')

        /**
         * Normalizes [raw] (upper case, separators and dashes dropped, I read as 1, O and Q as 0)
         * and returns every 17-character window that is a valid VIN.
         */
        fun extractVins(raw: String): List<String> {
            val normalized = StringBuilder(raw.length)
            for (ch in raw) {
                val upper = ch.uppercaseChar()
                if (upper in SEPARATORS || upper == '-') continue
                when (upper) {
                    'I' -> normalized.append('1')
                    'O', 'Q' -> normalized.append('0')
                    else -> normalized.append(upper)
                }
            }
            // Example: an 18-character normalized string gives two windows, starting at 0 and at
            // 1.
            if (normalized.length < 17) return emptyList()
            val text = normalized.toString()
            val vins = ArrayList<String>(1)
            for (start in 0..text.length - 17) {
                val candidate = text.substring(start, start + 17)
                // A window must use only VIN characters and pass VinValidator with no error.
                if (candidate.all { it in "ABCDEFGHJKLMNPRSTUVWXYZ0123456789" } && VinValidator.findError(candidate) == null) {
                    vins.add(candidate)
                }
            }
            return vins
        }
    }
}
