/*
 * Turns the data bytes of an OBD Service 01 answer into reading rows, each holding a name, value,
 * unit and raw hex, and reads the support bitmaps that say which PIDs a car answers. decodePid
 * looks the PID up in STANDARD and picks a formula by its kind. PIDs missing from STANDARD go to
 * the extended decoders. The lookup tables below are read only by decodePid and
 * decodeMonitorStatus. hasDecoder and sensorName use the same fall-through, so a PID counts as
 * decodable exactly when decodePid can return a row for it.
 */
package net.mivalin.elmbridge.obd

// Standard Service 01 PIDs (SAE J1979): names, decoders and the row shape every reading shares.

/** A simple sensor description: kind, name, scale factor and unit. */
private data class Simple(
    val kind: String,
    val name: String,
    val factor: Int = 0,
    val unit: String = "",
)

/**
 * Kinds: percent A*100/255, temp A-40, trim (A-128)*100/128, byte A*factor, word (256A+B)/factor,
 * advance A/2-64; monitor, status, standard, fuel and odometer have their own decoders; bitmap
 * (the support PIDs) is named only.
 */
private val STANDARD = mapOf(
    0x00 to Simple("bitmap", "PIDs supported 01 through 20"),
    0x01 to Simple("monitor", "Monitor status since codes cleared"),
    0x03 to Simple("status", "Fuel system status"),
    0x04 to Simple("percent", "Calculated engine load", unit = "%"),
    0x05 to Simple("temp", "Engine coolant temperature", unit = "°C"),
    0x06 to Simple("trim", "Short term fuel trim, bank 1", unit = "%"),
    0x07 to Simple("trim", "Long term fuel trim, bank 1", unit = "%"),
    0x08 to Simple("trim", "Short term fuel trim, bank 2", unit = "%"),
    0x09 to Simple("trim", "Long term fuel trim, bank 2", unit = "%"),
    0x0A to Simple("byte", "Fuel pressure", 3, "kPa"),
    0x0B to Simple("byte", "Intake manifold absolute pressure", 1, "kPa"),
    0x0C to Simple("word", "Engine speed", 4, "rpm"),
    0x0D to Simple("byte", "Vehicle speed", 1, "km/h"),
    0x0E to Simple("advance", "Timing advance", unit = "°"),
    0x0F to Simple("temp", "Intake air temperature", unit = "°C"),
    0x10 to Simple("word", "Mass air flow", 100, "g/s"),
    0x11 to Simple("percent", "Throttle position", unit = "%"),
    0x1C to Simple("standard", "OBD standard"),
    0x1F to Simple("word", "Run time since engine start", 1, "s"),
    0x21 to Simple("word", "Distance with the lamp on", 1, "km"),
    0x2C to Simple("percent", "Commanded EGR", unit = "%"),
    0x2E to Simple("percent", "Commanded evaporative purge", unit = "%"),
    0x2F to Simple("percent", "Fuel tank level", unit = "%"),
    0x30 to Simple("byte", "Warm-ups since codes cleared", 1),
    0x31 to Simple("word", "Distance since codes cleared", 1, "km"),
    0x33 to Simple("byte", "Barometric pressure", 1, "kPa"),
    0x42 to Simple("word", "Control module voltage", 1000, "V"),
    0x45 to Simple("percent", "Relative throttle position", unit = "%"),
    0x46 to Simple("temp", "Ambient air temperature", unit = "°C"),
    0x47 to Simple("percent", "Absolute throttle position B", unit = "%"),
    0x49 to Simple("percent", "Accelerator pedal position D", unit = "%"),
    0x4C to Simple("percent", "Commanded throttle actuator", unit = "%"),
    0x4D to Simple("word", "Time run with the lamp on", 1, "min"),
    0x4E to Simple("word", "Time since codes cleared", 1, "min"),
    0x51 to Simple("fuel", "Fuel type"),
    0x52 to Simple("percent", "Ethanol fuel", unit = "%"),
    0x5C to Simple("temp", "Engine oil temperature", unit = "°C"),
    0x5E to Simple("word", "Engine fuel rate", 20, "L/h"),
    0xA6 to Simple("odometer", "Odometer", unit = "km"),
)

/**
 * Keyed by the whole of byte A, so only a value with a single bit set gets a name. Zero, or a
 * value with two bits set such as 3, shows as "Unknown (3)".
 */
private val FUEL_SYSTEM = mapOf(
    1 to "Open loop, engine cold",
    2 to "Closed loop",
    4 to "Open loop, load or deceleration",
    8 to "Open loop, system fault",
    16 to "Closed loop, feedback fault",
)

/**
 * Codes missing here, such as 14, fall back to "Standard 14" in decodePid.
 */
private val OBD_STANDARDS = mapOf(
    1 to "OBD-II (CARB)", 2 to "OBD (EPA)", 3 to "OBD and OBD-II", 4 to "OBD-I",
    5 to "Not OBD compliant", 6 to "EOBD", 7 to "EOBD and OBD-II", 8 to "EOBD and OBD",
    9 to "EOBD, OBD and OBD-II", 10 to "JOBD", 11 to "JOBD and OBD-II", 12 to "JOBD and EOBD",
    13 to "JOBD, EOBD and OBD-II", 17 to "EMD", 18 to "EMD+", 21 to "WWH-OBD", 30 to "KOBD",
)

/** Index is the Service 01 fuel-type byte; 0 is "Not available". */
private val FUEL_TYPES = listOf(
    "Not available", "Gasoline", "Methanol", "Ethanol", "Diesel", "LPG", "CNG", "Propane",
    "Electric", "Bifuel gasoline", "Bifuel methanol", "Bifuel ethanol", "Bifuel LPG",
    "Bifuel CNG", "Bifuel propane", "Bifuel electricity", "Bifuel electric and combustion",
    "Hybrid gasoline", "Hybrid ethanol", "Hybrid diesel", "Hybrid electric",
    "Hybrid electric and combustion", "Hybrid regenerative", "Bifuel diesel",
)

/** Continuous monitors: byte B bits 0-2 supported, bits 4-6 not complete. */
private val CONTINUOUS = listOf("Misfire", "Fuel system", "Comprehensive components")
/** Non-continuous monitors by byte C/D bit, for spark and for compression ignition. */
private val SPARK = listOf(
    "Catalyst", "Heated catalyst", "Evaporative system", "Secondary air system",
    "A/C refrigerant", "Oxygen sensor", "Oxygen sensor heater", "EGR system",
)
/**
 * Blank entries are bits with no compression-ignition monitor; decodeMonitorStatus skips them, so
 * that list never holds a row without a name.
 */
private val COMPRESSION = listOf(
    "NMHC catalyst", "NOx/SCR aftertreatment", "", "Boost pressure",
    "", "Exhaust gas sensor", "PM filter", "EGR/VVT system",
)

/** One reading row: pid as two hex digits, name, value, unit, raw bytes as hex and any parts. */
fun reading(
    pid: Int,
    name: String,
    value: Any?,
    unit: String,
    raw: ByteArray,
    parts: List<Map<String, Any>> = emptyList(),
): MutableMap<String, Any?> {
    // A linked map keeps the keys in this order wherever the row is iterated or encoded.
    val row = linkedMapOf<String, Any?>("pid" to hexPid(pid), "name" to name, "value" to value, "unit" to unit, "raw" to raw.toHex())
    // The "parts" key is left out entirely when there are no parts, rather than being stored as an
    // empty list.
    if (parts.isNotEmpty()) row["parts"] = parts
    return row
}

/** One labelled part of a reading that carries several values. */
fun part(label: String, value: Any, unit: String = ""): Map<String, Any> =
    linkedMapOf("label" to label, "value" to value, "unit" to unit)

/** Decodes the data bytes after `41 <pid>` into a reading row; null when unknown or too short. */
fun decodePid(pid: Int, data: ByteArray): MutableMap<String, Any?>? {
    // A PID not in STANDARD is decoded by decodeExtended, and its row is copied into a mutable map
    // so both paths return the same type.
    val s = STANDARD[pid] ?: return decodeExtended(pid, data)?.toMutableMap()
    // Bitmap PIDs return null before the length check, because they carry support bits and not a
    // reading.
    val need = when (s.kind) {
        "bitmap" -> return null
        "word" -> 2
        "monitor", "odometer" -> 4
        else -> 1
    }
    // A short answer gives null instead of reading past the end, for example a single byte for
    // engine speed, which needs two.
    if (data.size < need) return null
    // A is the first data byte as returned by u8. Every kind except word, odometer and monitor is
    // computed from A alone. Worked values: temp with A=123 gives 83, trim with A=128 gives 0,
    // advance with A=128 gives 0, and byte for fuel pressure with A=100 gives 300. For a word, the
    // value from u16 is divided by the factor, so rpm with 6904 gives 1726.
    val a = u8(data[0])
    val value: Any? = when (s.kind) {
        "percent" -> num(a * 100.0 / 255)
        "temp" -> a - 40
        "trim" -> num((a - 128) * 100.0 / 128)
        "byte" -> a * s.factor
        "word" -> num(u16(data).toDouble() / s.factor)
        "advance" -> num(a / 2.0 - 64)
        "status" -> FUEL_SYSTEM[a] ?: "Unknown ($a)"
        "standard" -> OBD_STANDARDS[a] ?: "Standard $a"
        "fuel" -> FUEL_TYPES.getOrNull(a) ?: "Unknown ($a)"
        "odometer" -> num(u32(data) / 10.0, 1)
        else -> {
            // Only the "monitor" kind reaches this branch. Its need of 4 bytes means
            // decodeMonitorStatus does not return null here, and the result reads like "MIL on, 3
            // codes".
            val status = decodeMonitorStatus(data)
            "MIL ${if (status?.get("mil") == true) "on" else "off"}, ${status?.get("dtc_count")} codes"
        }
    }
    // Raw holds only the bytes the formula used, so any trailing bytes in the data stay out of the
    // row.
    return reading(pid, s.name, value, s.unit, data.sub(0, need))
}

/**
 * Bitmap PIDs report false even though they are in STANDARD; any other PID falls through to
 * hasExtendedDecoder.
 */
fun hasDecoder(pid: Int): Boolean =
    STANDARD[pid]?.let { it.kind != "bitmap" } ?: hasExtendedDecoder(pid)

/**
 * Bitmap PIDs still have a name here, although hasDecoder is false for them.
 */
fun sensorName(pid: Int): String? = STANDARD[pid]?.name ?: extendedSensorName(pid)

/**
 * PID 01: MIL, stored-code count, ignition type and each monitor's supported / ready flags.
 * A monitor is ready when supported and its not-complete bit is clear.
 */
fun decodeMonitorStatus(data: ByteArray): Map<String, Any?>? {
    // Fewer than four bytes gives null.
    if (data.size < 4) return null
    // Destructuring a list works up to five elements, so this gives bytes A to D.
    val (a, b, c, d) = listOf(u8(data[0]), u8(data[1]), u8(data[2]), u8(data[3]))
    // Bit 3 of B chooses the ignition type, and with it whether bytes C and D name the spark
    // monitors or the compression ones.
    val compression = (b and 0x08) != 0
    val monitors = mutableListOf<Map<String, Any?>>()
    for ((i, name) in CONTINUOUS.withIndex()) {
        // For monitor i, bit i of B says it is supported and bit i+4 says it is not complete. For
        // example, B=0x07 marks all three continuous monitors as supported and ready.
        val supported = (b shr i) and 1 == 1
        monitors += linkedMapOf("name" to name, "continuous" to true, "supported" to supported,
            "ready" to (supported && (b shr (i + 4)) and 1 == 0))
    }
    // For each bit i, C gives whether the monitor is supported and D whether it is not complete,
    // using the list for the ignition type chosen above.
    for ((i, name) in (if (compression) COMPRESSION else SPARK).withIndex()) {
        if (name.isEmpty()) continue
        val supported = (c shr i) and 1 == 1
        monitors += linkedMapOf("name" to name, "continuous" to false, "supported" to supported,
            "ready" to (supported && (d shr i) and 1 == 0))
    }
    // A=0x83 gives MIL on and dtc_count 3, because the top bit is the lamp and the low seven bits
    // count the stored codes.
    return linkedMapOf(
        "mil" to ((a and 0x80) != 0),
        "dtc_count" to (a and 0x7F),
        "ignition" to if (compression) "compression" else "spark",
        "monitors" to monitors,
    )
}

/**
 * The PIDs a 4-byte support bitmap flags after [base] (MSB = base+1), and whether its last bit
 * (base+0x20, the next support request) says another bitmap follows.
 */
fun bitsFromBitmap(base: Int, bitmap: ByteArray): Pair<List<Int>, Boolean> {
    // Bit i is bit 7-i%8 of byte i/8. A bitmap with fewer bytes reads the missing bits as clear.
    fun bit(i: Int) = bitmap.size > i / 8 && (u8(bitmap[i / 8]) shr (7 - i % 8)) and 1 == 1
    // Bits 0 to 30 map to PIDs base+1 to base+31. Bit 31 is returned separately as the next-bitmap
    // flag and is not listed. For example, base 0 with bytes 18 3A 00 00 gives 4, 5, 11, 12, 13
    // and 15 and false.
    return (0 until 31).filter { bit(it) }.map { base + it + 1 } to bit(31)
}
