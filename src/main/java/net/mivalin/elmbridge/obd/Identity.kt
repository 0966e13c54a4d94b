package net.mivalin.elmbridge.obd

/**
 * Membership is a substring test, so a run of adjacent ids such as "78" also counts as CAN.
 */
const val CAN_PROTOCOL_IDS = "6789"

/** Whether [protocolId] is contained in the CAN protocol ids. */
fun isCanProtocol(protocolId: String): Boolean = protocolId.uppercase() in CAN_PROTOCOL_IDS

/** Last hex digit of [text] (uppercased), or empty when it has none. */
fun parseProtocolId(text: String): String {
    // Non-hex characters are dropped first. For example, "a7" gives "7".
    val cleaned = text.uppercase().replace(Regex("[^0-9A-F]"), "")
    return cleaned.takeLast(1)
}

private val PROTOCOL_NAMES = mapOf(
    "1" to "SAE J1850 PWM",
    "2" to "SAE J1850 VPW",
    "3" to "ISO 9141-2",
    "4" to "ISO 14230-4 KWP (5 baud init)",
    "5" to "ISO 14230-4 KWP (fast init)",
    "6" to "ISO 15765-4 CAN (11 bit, 500 kbaud)",
    "7" to "ISO 15765-4 CAN (29 bit, 500 kbaud)",
    "8" to "ISO 15765-4 CAN (11 bit, 250 kbaud)",
    "9" to "ISO 15765-4 CAN (29 bit, 250 kbaud)",
    "A" to "SAE J1939 CAN (29 bit, 250 kbaud)",
    "B" to "User1 CAN",
    "C" to "User2 CAN",
)

/** Human-readable protocol name; "Unknown protocol" for a missing or empty id, the raw id when it has no name. */
fun protocolName(protocolId: String?): String {
    val key = (protocolId ?: "").uppercase()
    if (key.isEmpty()) return "Unknown protocol"
    // The fallback returns the id in its original case, not the uppercased key.
    return PROTOCOL_NAMES[key] ?: protocolId ?: ""
}
