package net.mivalin.elmbridge.obd

import java.util.Locale

/** Shared byte helpers. */

fun u8(b: Byte): Int = b.toInt() and 0xFF

/** Big-endian unsigned 16-bit word at [offset]. Requires at least offset+2 bytes. */
fun u16(data: ByteArray, offset: Int = 0): Int = (u8(data[offset]) shl 8) or u8(data[offset + 1])

/** Big-endian signed 16-bit word. */
fun s16(data: ByteArray, offset: Int = 0): Int {
    val v = u16(data, offset)
    // Example: bytes FF FE give 0xFFFE, which becomes -2.
    return if (v >= 0x8000) v - 0x10000 else v
}

/** Big-endian unsigned 32-bit word at [offset], as a Long (avoids Int sign trouble). */
fun u32(data: ByteArray, offset: Int = 0): Long =
    ((u8(data[offset]).toLong() shl 24)
        or (u8(data[offset + 1]).toLong() shl 16)
        or (u8(data[offset + 2]).toLong() shl 8)
        or u8(data[offset + 3]).toLong())

/** Round a value to [places] decimal places (no binary-float noise). */
fun num(value: Double, places: Int = 2): Number {
    // Rounding goes through text formatting, so 3.14159 with two places becomes 3.14.
    val scaled = "%.${places}f".format(java.util.Locale.US, value).toDouble()
    // Whole values return as Int, or as Long outside the Int range.
    val asLong = scaled.toLong()
    // Example: 2.0 returns Int 2; 5e9 returns a Long.
    return if (scaled == asLong.toDouble()) {
        if (asLong in Int.MIN_VALUE..Int.MAX_VALUE) asLong.toInt() else asLong
    } else scaled
}

fun hexToBytes(text: String): ByteArray {
    val clean = text.trim()
    if (clean.isEmpty()) return ByteArray(0)
    // An odd length throws IllegalArgumentException; a non-hex pair throws NumberFormatException.
    require(clean.length % 2 == 0)
    return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

/**
 * Masking keeps negative bytes from printing as FFFFFF80-style text.
 */
fun ByteArray.toHex(): String = joinToString("") { "%02X".format(Locale.US, it.toInt() and 0xFF) }

fun concat(parts: List<ByteArray>): ByteArray {
    val out = ByteArray(parts.sumOf { it.size })
    var p = 0
    for (part in parts) {
        part.copyInto(out, p)
        p += part.size
    }
    return out
}

/**
 * Pads to two digits but never truncates: 0x0C gives "0C", 300 gives "12C".
 */
fun hexPid(pid: Int): String = pid.toString(16).uppercase().padStart(2, '0')

/** One byte per char, Latin-1: the encoding that keeps every 0x00-0xFF byte exact. */
fun latin1(text: String): ByteArray = text.toByteArray(Charsets.ISO_8859_1)
fun latin1(data: ByteArray): String = String(data, Charsets.ISO_8859_1)

/** A copy of the bytes in [from, to), with both bounds clamped to the array. */
fun ByteArray.sub(from: Int, to: Int = size): ByteArray =
    copyOfRange(from.coerceIn(0, size), to.coerceIn(from.coerceIn(0, size), size))

/** Receiver forms of the helpers above, as the parsers call them (JVM names kept apart). */
@JvmName("u8Of") fun Byte.u8(): Int = u8(this)
@JvmName("u16Of") fun ByteArray.u16(offset: Int = 0): Int = u16(this, offset)
@JvmName("u32Of") fun ByteArray.u32(offset: Int = 0): Long = u32(this, offset)
@JvmName("latin1Of") fun String.latin1(): ByteArray = latin1(this)
@JvmName("latin1Of") fun ByteArray.latin1(): String = latin1(this)
@JvmName("hexToBytesOf") fun String.hexToBytes(): ByteArray = hexToBytes(this)
@JvmName("toHexOf") fun toHex(data: ByteArray): String = data.toHex()
@JvmName("subOf") fun sub(data: ByteArray, from: Int, to: Int = data.size): ByteArray = data.sub(from, to)
fun num(value: Long, places: Int = 2): Number = num(value.toDouble(), places)
