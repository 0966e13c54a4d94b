/*
 * Turns raw reply bytes for extended Service 01 PIDs (0x20 to 0xC8) into reading maps and exposes
 * their names. decodeExtended first requires the PID to have an entry in the name table, then
 * sends it to a per-PID branch or helper. Each branch checks a minimum byte count, scales the raw
 * bytes, and passes value, unit and raw slice to reading. The name table, the support-bitmap set
 * and the decoder set share PID keys, and the decoder set has to match the when branches by hand.
 */
package net.mivalin.elmbridge.obd

/** Names of the extended Service 01 PIDs, keyed by PID. */
private val EXTENDED_NAMES = mapOf(
    0x20 to "PIDs supported 21 through 40",
    0x40 to "PIDs supported 41 through 60",
    0x60 to "PIDs supported 61 through 80",
    0x65 to "Auxiliary input / output supported",
    0x69 to "Actual EGR, commanded EGR, and EGR error",
    0x6A to "Commanded diesel intake air flow control",
    0x6B to "Exhaust gas recirculation temperature",
    0x6C to "Commanded throttle actuator control",
    0x6D to "Fuel pressure control system",
    0x6E to "Injection pressure control system",
    0x6F to "Turbocharger compressor inlet pressure",
    0x70 to "Boost pressure control",
    0x71 to "Variable geometry turbo control",
    0x72 to "Wastegate control",
    0x73 to "Exhaust pressure",
    0x74 to "Turbocharger RPM",
    0x75 to "Turbocharger temperature",
    0x76 to "Turbocharger temperature",
    0x77 to "Charge air cooler temperature",
    0x78 to "Exhaust gas temperature, bank 1",
    0x79 to "Exhaust gas temperature, bank 2",
    0x7A to "Diesel particulate filter differential pressure",
    0x7B to "Diesel particulate filter",
    0x7C to "Diesel particulate filter temperature",
    0x7D to "NOx NTE control area status",
    0x7E to "PM NTE control area status",
    0x7F to "Engine run time",
    0x80 to "PIDs supported 81 through A0",
    0x81 to "Engine run time for AECD",
    0x82 to "Engine run time for AECD",
    0x83 to "NOx sensor",
    0x84 to "Manifold surface temperature",
    0x85 to "NOx reagent system",
    0x86 to "Particulate matter sensor",
    0x87 to "Intake manifold absolute pressure",
    0x88 to "SCR induce system",
    0x89 to "Run time for AECD 11 to 15",
    0x8A to "Run time for AECD 16 to 20",
    0x8B to "Diesel aftertreatment",
    0x8C to "Wide-range oxygen sensor",
    0x8D to "Throttle position G",
    0x8E to "Engine friction percent torque",
    0x8F to "PM sensor, bank 1 and 2",
    0x90 to "WWH-OBD vehicle OBD system information",
    0x91 to "WWH-OBD vehicle OBD system information",
    0x92 to "Fuel system control",
    0x93 to "WWH-OBD vehicle OBD counters support",
    0x94 to "NOx warning and inducement system",
    0x98 to "Exhaust gas temperature sensor",
    0x99 to "Exhaust gas temperature sensor",
    0x9A to "Hybrid or EV battery voltage",
    0x9B to "Diesel exhaust fluid sensor data",
    0x9C to "Oxygen sensor data",
    0x9D to "Engine fuel rate",
    0x9E to "Engine exhaust flow rate",
    0x9F to "Fuel system percentage use",
    0xA0 to "PIDs supported A1 through C0",
    0xA1 to "NOx sensor corrected data",
    0xA2 to "Cylinder fuel rate",
    0xA3 to "Evaporative system vapor pressure",
    0xA4 to "Transmission actual gear",
    0xA5 to "Commanded diesel exhaust fluid dosing",
    0xA7 to "NOx sensor concentration, sensors 3 and 4",
    0xA8 to "NOx sensor corrected concentration, sensors 3 and 4",
    0xA9 to "ABS disable switch",
    0xC0 to "PIDs supported C1 through E0",
    0xC3 to "Fuel level input A and B",
    0xC4 to "Exhaust particulate control diagnostic time and count",
    0xC5 to "Fuel pressure A and B",
    0xC6 to "Particulate control counters",
    0xC7 to "Distance since reflash or module replacement",
    0xC8 to "NOx and particulate warning lamp",
)

/**
 * PIDs whose replies are support bitmaps rather than sensor values; extendedShortNames leaves
 * these out.
 */
private val SUPPORT_BITMAPS = setOf(0x20, 0x40, 0x60, 0x80, 0xA0, 0xC0)

/**
 * Holds the same eleven PIDs as the when branches in decodeExtended. A branch added there without
 * its PID here makes hasExtendedDecoder return false for a PID that does decode.
 */
private val EXTENDED_DECODERS = setOf(
    0x78, 0x79, 0x7C, 0x7F, 0x85, 0x8E, 0x9B, 0xA2, 0xA4, 0xA5, 0xA9
)

/**
 * Returns null for a PID with no name, for data shorter than its branch needs, and for named PIDs
 * with no branch, such as 0x65.
 */
fun decodeExtended(pid: Int, data: ByteArray): Map<String, Any?>? {
    val name = EXTENDED_NAMES[pid] ?: return null
    return when (pid) {
        0x78, 0x79 -> egtBank(pid, name, data)
        // Offset of 40 after dividing by 10: a raw value of 1000 gives 1000 / 10 − 40 = 60 °C, and
        // raw 0 gives −40 °C.
        0x7C -> if (data.size < 2) null else reading(pid, name, num(u16(data) / 10.0 - 40), "°C", sub(data, 0, 2))
        0x7F -> engineRunTime(pid, name, data)
        0x85 -> if (data.size < 6) null else reading(pid, name, percentByte(u8(data[5])), "%", sub(data, 0, 6))
        // Offset of 125: raw 125 gives 0 %, raw 255 gives 130 %, and raw 0 gives −125 %.
        0x8E -> if (data.size == 0) null else reading(pid, name, u8(data[0]) - 125, "%", sub(data, 0, 1))
        0x9B -> if (data.size < 4) null else reading(pid, name, percentByte(u8(data[3])), "%", sub(data, 0, 4))
        // Raw 160 gives 160 / 32 = 5 mg/stroke.
        0xA2 -> if (data.size < 2) null else reading(pid, name, num(u16(data) / 32.0), "mg/stroke", sub(data, 0, 2))
        0xA9 -> absDisable(pid, name, data)
        0xA4 -> transmissionGear(pid, name, data)
        0xA5 -> defDosing(pid, name, data)
        else -> null
    }
}

/**
 * Maps a byte onto 0 to 100: 255 gives 100, and 128 gives about 50.2 before num is applied.
 */
private fun percentByte(value: Int): Number = num(value * 100.0 / 255)

private fun defDosing(pid: Int, name: String, data: ByteArray): Map<String, Any?>? {
    if (data.size < 2) return null
    // Bit 0 of the first byte marks support. Without it the value is null and the unit is empty,
    // but the map still reports Supported = no.
    val supported = (u8(data[0]) and 1) != 0
    return reading(
        pid, name, if (supported) num(u8(data[1]) / 2.0) else null, if (supported) "%" else "",
        sub(data, 0, minOf(data.size, 4)), listOf(part("Supported", if (supported) "yes" else "no")),
    )
}

private fun transmissionGear(pid: Int, name: String, data: ByteArray): Map<String, Any?>? {
    if (data.size < 4) return null
    // Support is bit 1 (mask 2) here, not bit 0 as in the other helpers. The ratio is read from
    // byte 2 onward and divided by 1000, so raw 3500 gives 3.5.
    val supported = (u8(data[0]) and 2) != 0
    return reading(
        pid, name, if (supported) num(u16(data, 2) / 1000.0, 3) else null, if (supported) "ratio" else "",
        sub(data, 0, 4), listOf(part("Supported", if (supported) "yes" else "no")),
    )
}

private fun absDisable(pid: Int, name: String, data: ByteArray): Map<String, Any?>? {
    if (data.size < 2) return null
    val present = (u8(data[0]) and 1) != 0
    // The switch state in byte 1 counts only when byte 0 marks it present. The value is "yes",
    // "no", or null when not present.
    val active = present && (u8(data[1]) and 1) != 0
    return reading(pid, name, if (present) if (active) "yes" else "no" else null, "", sub(data, 0, minOf(data.size, 4)))
}

private fun egtBank(pid: Int, name: String, data: ByteArray): Map<String, Any?>? {
    // All nine bytes are required even when the mask in byte 0 enables fewer sensors.
    if (data.size < 9) return null
    val present = u8(data[0])
    val parts = mutableListOf<Map<String, Any>>()
    var value: Number? = null
    for (index in 0 until 4) {
        // Bits 0 to 3 of the mask select sensors 1 to 4, whose readings start at offsets 1, 3, 5
        // and 7. A mask of 0x05 yields sensors 1 and 3.
        if ((present and (1 shl index)) != 0) {
            val temp = num(u16(data, 1 + index * 2) / 10.0 - 40)
            parts += part("Sensor ${index + 1}", temp, "°C")
            // The first enabled sensor becomes the headline value. A mask of 0 leaves the value
            // null and the part list empty.
            if (value == null) value = temp
        }
    }
    return reading(pid, name, value, "°C", sub(data, 0, 9), parts)
}

private fun engineRunTime(pid: Int, name: String, data: ByteArray): Map<String, Any?>? {
    if (data.size < 5) return null
    // Byte 0 is skipped. Bytes 1 to 4 form a big-endian count, so 00 00 0E 10 gives 3600 s.
    // Widening to Long before the 24-bit shift keeps a first byte of 0x80 or more from turning the
    // result negative.
    val seconds = (u8(data[1]).toLong() shl 24) or
        (u8(data[2]).toLong() shl 16) or
        (u8(data[3]).toLong() shl 8) or
        u8(data[4]).toLong()
    return reading(pid, name, num(seconds, 0), "s", sub(data, 0, 5))
}

/**
 * Also returns names for the support-bitmap PIDs. Returns null only for PIDs not in the table.
 */
fun extendedSensorName(pid: Int): String? = EXTENDED_NAMES[pid]

/** Hex PID and name of every extended PID except the support bitmaps, sorted by PID. */
fun extendedShortNames(): List<Pair<String, String>> =
    EXTENDED_NAMES.filterKeys { it !in SUPPORT_BITMAPS }
        .toSortedMap()
        .map { hexPid(it.key) to it.value }

/**
 * Answers from the decoder set, not from decodeExtended itself, so the two stay correct only while
 * they list the same PIDs.
 */
fun hasExtendedDecoder(pid: Int): Boolean = pid in EXTENDED_DECODERS
