package net.mivalin.elmbridge.obd

import net.mivalin.elmbridge.json.Json
import java.util.Locale

/**
 * Turn the bytes the car keeps into diagnostic-trouble-code strings, and
 * describe each one from the standard pattern families.
 *
 * Codes come in two framings: legacy (a count byte, then two bytes per code)
 * and CAN (two bytes per code, no count). framing() picks one from the
 * protocol id, and the caller passes it here per call.
 *
 * Descriptions come from the manufacturer-specific table when it has the code,
 * then from the systematic patterns inside each family: P0301-P0312 per-cylinder
 * misfires, P0201-P0212 injector circuits, P013x/P015x per-sensor oxygen
 * circuits. Anything unresolved is described by its category and system.
 */
object Dtc {

    /**
     * Keys are uppercase and values trimmed. loadSpecific replaces the whole map, never merges.
     */
    var specific: Map<String, String> = emptyMap()

    /**
     * The top two bits pick the letter, the next two give the first digit, and the low 12 bits
     * give three hex digits. Example: 0x01,0x33 gives "P0133". An all-zero pair is padding and
     * yields null.
     */
    fun decodeBytes(hi: Int, lo: Int): String? {
        if (hi == 0 && lo == 0) return null
        val letter = "PCBU"[(hi shr 6) and 0x3]
        return normalize(String.format(Locale.US, "%s%d%03X", letter, (hi shr 4) and 0x3, ((hi and 0xF) shl 8) or lo))
    }

    /** Split the 0x43/47/4A payload into ordered code strings. */
    fun parseMode(payload: ByteArray, framing: String): List<String> {
        if (payload.isEmpty()) return emptyList()
        // 'C', 'G' and 'J' are the bytes 0x43, 0x47 and 0x4A, so a leading mode byte is stripped.
        var body: ByteArray = if (payload[0] in byteArrayOf('C'.code.toByte(), 'G'.code.toByte(), 'J'.code.toByte())) {
            payload.sub(1)
        } else {
            payload
        }
        val out = mutableListOf<String>()
        if (framing == "legacy") {
            if (body.isEmpty()) return emptyList()
            // This is the count byte, read unsigned. The loop stops early if the body holds fewer
            // pairs than it claims.
            val count = body[0].u8()
            body = body.sub(1)
            for (i in 0 until count) {
                if (2 * i + 1 >= body.size) break
                val code = decodeBytes(body[2 * i].u8(), body[2 * i + 1].u8())
                // Zero pairs are skipped, so the list can be shorter than the count.
                if (code != null) out.add(normalize(code))
            }
        } else {
            var i = 0
            // A trailing odd byte is ignored.
            while (i + 1 < body.size) {
                val code = decodeBytes(body[i].u8(), body[i + 1].u8())
                if (code != null) out.add(normalize(code))
                i += 2
            }
        }
        return out
    }

    /**
     * Protocol ids 6 through C use CAN framing.
     */
    fun framing(protocolId: String): String =
        if (protocolId.uppercase() in "6789ABC") "can" else "legacy"

    /** Replace the manufacturer-specific table used by describe() with the string entries of a JSON object. */
    fun loadSpecific(json: String) {
        // A non-object JSON leaves the table unchanged. Keys are uppercased to match describe's
        // lookup. On duplicates after uppercasing, the last one wins.
        specific = (Json.parse(json) as? Map<*, *> ?: return).entries.mapNotNull { (k, v) ->
            if (k is String && v is String && !v.isBlank()) k.uppercase() to v.trim() else null
        }.toMap()
    }

    /** Map any non-ASCII decimal digits to their ASCII form. */
    fun normalize(code: String): String {
        val builder = StringBuilder(code.length)
        for (ch in code) {
            var c = ch
            // Only other Unicode decimal digits are mapped. Letters pass through unchanged.
            if (Character.isDigit(c) && c !in '0'..'9') {
                val digit = Character.getNumericValue(c)
                if (digit in 0..9) c = '0' + digit
            }
            builder.append(c)
        }
        return builder.toString()
    }

    fun describe(code: String): String {
        val clean = normalize(code).uppercase().trim()
        if (clean.length != 5 || clean[0] !in "PCBU" || clean[1] !in "0123") {
            return "Unparsed diagnostic code"
        }
        // The specific table is consulted first, for every code.
        specific[clean]?.let { return it }
        if (clean[1] in "123") return "Manufacturer-specific"
        pattern(clean)?.let { return it }
        // For P codes the third character picks the family. D, E and F fall back to the generic
        // text.
        return when (clean[0]) {
            'B' -> "Generic body fault"
            'C' -> "Generic chassis fault"
            'U' -> "Generic network fault"
            else -> pFamily[clean[2]] ?: "Generic powertrain fault"
        }
    }

    private fun pattern(code: String): String? {
        if (code[0] != 'P' || code[1] != '0') return null
        // Example: "P0301" becomes 0x301.
        val n = code.substring(1).toInt(16)
        if (0x301 <= n && n < 0x313) return "Cylinder ${n - 0x300} misfire detected"
        if (0x201 <= n && n < 0x213) return "Injector circuit, cylinder ${n - 0x200}"
        val d = code.substring(1).toIntOrNull()
        for ((start, bank) in o2Groups) {
            // Each group covers six consecutive codes, indexed by o2Kinds. Example: P0133 is
            // offset 3, "slow response, bank 1 sensor 1".
            if (d != null && start <= d && d < start + 6) {
                return "Oxygen sensor " + o2Kinds[d - start] + ", $bank"
            }
        }
        return null
    }

    private val o2Groups = listOf(
        130 to "bank 1 sensor 1",
        136 to "bank 1 sensor 2",
        150 to "bank 2 sensor 1",
        156 to "bank 2 sensor 2",
    )
    /**
     * The order must match the offsets within a group.
     */
    private val o2Kinds = listOf(
        "circuit",
        "low voltage",
        "high voltage",
        "slow response",
        "no activity",
        "heater circuit",
    )

    private val pFamily = mapOf(
        '0' to "Generic fuel and air metering fault",
        '1' to "Generic fuel and air metering fault",
        '2' to "Generic injector circuit fault",
        '3' to "Generic ignition or misfire fault",
        '4' to "Generic emission-control fault",
        '5' to "Generic speed, idle, or auxiliary-input fault",
        '6' to "Generic control-module or output-circuit fault",
        '7' to "Generic transmission fault",
        '8' to "Generic transmission fault",
        '9' to "Generic transmission or hybrid-control fault",
        'A' to "Generic hybrid propulsion fault",
        'B' to "Generic hybrid or battery fault",
        'C' to "Generic hybrid or battery fault",
    )
}
