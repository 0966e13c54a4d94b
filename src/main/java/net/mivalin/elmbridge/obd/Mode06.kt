package net.mivalin.elmbridge.obd

/**
 * Mode 06 unit/scaling table: unit ID to (factor, unit, signed word).
 *
 * Every definite field of a test result is plain data (TID, unit ID, raw
 * words); value, minimum and maximum are only decoded when the unit ID is in
 * this table. TIDs are not mapped to named tests.
 */
private val SCALING: Map<Int, Triple<Double, String, Boolean>> = mapOf(
    0x01 to Triple(1.0, "", false),
    0x02 to Triple(0.1, "", false),
    0x03 to Triple(0.01, "", false),
    0x04 to Triple(0.001, "", false),
    0x05 to Triple(0.0000305, "", false),
    0x06 to Triple(0.000305, "", false),
    0x07 to Triple(0.25, "rpm", false),
    0x0A to Triple(0.122, "mV", false),
    // Signed variants of the above (two's complement)
    0x81 to Triple(1.0, "", true),
    0x82 to Triple(0.1, "", true),
    0x83 to Triple(0.01, "", true),
    0x84 to Triple(0.001, "", true),
    0x85 to Triple(0.0000305, "", true),
    0x86 to Triple(0.000305, "", true),
    0x87 to Triple(0.25, "rpm", true),
)

/** Scales a 16-bit word by the unit ID's factor; `null` when the unit ID is unknown. */
fun scaleWord(unitId: Int, word: Int): Pair<Number, String>? {
    val s = SCALING[unitId] ?: return null
    // With a signed unit ID, words of 0x8000 and up wrap negative: 0xFFFE becomes -2, so unit 0x87
    // gives -0.5 rpm.
    val signed = if (s.third && word >= 0x8000) word - 0x10000 else word
    // Unit 0x0A with word 0x1000 scales 4096 by 0.122 into millivolts.
    return num(s.first * signed.toDouble(), 4) to s.second
}

/**
 * Decode a Mode 06 response payload; a leading 0x46 response byte is skipped.
 *
 * Framing: byte 0 = MID; each subsequent 8-byte frame is
 * [TID, UAS, Hi, Lo, Min_Hi, Min_Lo, Max_Hi, Max_Lo]. Returns one entry per
 * frame; a malformed tail (length not a multiple of 8) is returned as a single
 * `scaling: "unparsed"` entry (raw bytes, no crash).
 */
fun parseMode06Payload(payload: ByteArray): List<MutableMap<String, Any?>> {
    if (payload.isEmpty()) return emptyList()
    // Only byte 0 is checked; after stripping, the first body byte is taken as the MID.
    val body = if (u8(payload[0]) == 0x46) payload.sub(1) else payload // drop echoed 46 if present
    if (body.isEmpty()) return emptyList()
    val mid = u8(body[0])
    val rest = body.sub(1)
    // A MID with no frames returns an empty list rather than an unparsed entry.
    if (rest.isEmpty()) return emptyList()
    // One stray byte makes the whole body unparsed, so the complete frames before it are not
    // decoded either.
    if (rest.size % 8 != 0) {
        return mutableListOf(
            linkedMapOf<String, Any?>(
                "mid" to mid.toString(16).uppercase().padStart(2, '0'),
                "tid" to null,
                "unit_id" to null,
                "raw" to rest.toHex(),
                "value" to null,
                "minimum" to null,
                "maximum" to null,
                "unit" to "",
                "scaling" to "unparsed",
            ),
        )
    }
    val out = mutableListOf<MutableMap<String, Any?>>()
    var off = 0
    while (off < rest.size) {
        val frame = rest.sub(off, off + 8)
        val uas = u8(frame[1])
        // All three words share one unit ID, so they decode or stay null together; unit and
        // scaling follow value alone.
        val value = scaleWord(uas, u16(frame, 2))
        val minimum = scaleWord(uas, u16(frame, 4))
        val maximum = scaleWord(uas, u16(frame, 6))
        out += linkedMapOf<String, Any?>(
            "mid" to mid.toString(16).uppercase().padStart(2, '0'),
            "tid" to u8(frame[0]).toString(16).uppercase().padStart(2, '0'),
            "unit_id" to uas.toString(16).uppercase().padStart(2, '0'),
            "raw" to frame.toHex(),
            "value" to value?.first,
            "minimum" to minimum?.first,
            "maximum" to maximum?.first,
            "unit" to (value?.second ?: ""),
            "scaling" to if (value != null) "decoded" else "raw",
        )
        off += 8
    }
    return out
}
