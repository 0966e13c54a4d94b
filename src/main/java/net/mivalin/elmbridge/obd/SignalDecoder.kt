package net.mivalin.elmbridge.obd

/** bix is an MSB-first bit index into the byte array, len is the bit width */
fun decodeSignal(data: ByteArray, f: SignalFormat): SignalValue {
    if (f.len < 1 || f.len > 63) {
        throw SignalDecodeError("unsupported width " + f.len)
    }
    if (f.bix < 0) {
        throw SignalDecodeError("negative bit index")
    }
    // Bytes spanned, rounded up: bix 4, len 12 needs (4+12+7)/8 = 2.
    val need = (f.bix + f.len + 7) / 8
    if (data.size < need) {
        throw SignalDecodeError("short reply: " + data.size + " bytes, need " + need)
    }
    var v = readBits(data, f.bix, f.len)
    // Top field bit set means negative: len 8, raw 240 becomes -16.
    if (f.signed && f.len < 63 && (v shr (f.len - 1)) and 1L == 1L) {
        v -= 1L shl f.len // two's complement of the field width
    }
    val mul = if (f.mul == null) 1.0 else f.mul
    val div = if (f.div == null) 1.0 else f.div
    val add = if (f.add == null) 0.0 else f.add
    val value = v * mul / div + add
    // enum lookup: try the decimal raw value first, then the binary spelling
    var state = f.map[v.toString()]
    if (state == null) {
        // Binary key is padded to len, so len 4, raw 5 tries "0101".
        state = f.map[v.toString(2).padStart(f.len, '0')]
    }
    return SignalValue(value, state, toHex(data))
}

fun readBits(data: ByteArray, bix: Int, len: Int): Long {
    var v = 0L
    for (i in 0 until len) {
        val bit = bix + i
        val bt = u8(data[bit / 8])
        val b = (bt shr (7 - bit % 8)) and 1
        v = (v shl 1) or b.toLong()
    }
    return v
}
