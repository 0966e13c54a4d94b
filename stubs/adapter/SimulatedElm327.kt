// STAND-IN (a device): a simulated ELM327 OBD-II adapter in front of a SimulatedCar. It is not the
// app's code. It keeps the adapter's AT settings and turns each OBD request into the ECUs' CAN
// replies, framed as an ELM327 prints them.
package stubs.adapter

import java.io.InputStream
import java.io.OutputStream
import net.mivalin.elmbridge.obd.ScriptedAdapter
import net.mivalin.elmbridge.obd.hexToBytes
import net.mivalin.elmbridge.obd.latin1

/**
 * One adapter session: [handle] takes one command line (no CR) and returns everything the adapter
 * prints for it, without the `>` prompt; [receive] takes the serial line a byte at a time, as every
 * link (TCP, RFCOMM, GATT, USB) feeds it. AT commands: Z, WS, D, I, @1, RV, E0/1, L0/1, S0/1,
 * H0/1, AT0-2, STxx, SPx, SPAx, TPx, DP, DPN, SHxxx. Anything else that is not whole hex bytes
 * answers `?`.
 */
class SimulatedElm327(val car: SimulatedCar = SimulatedCar()) : ScriptedAdapter {
    private var echo = true
    private var linefeeds = true
    private var spaces = true
    private var headers = false
    /** ATSP argument: "0" automatic, "A6" automatic trying 6 first, else one fixed protocol. */
    private var protocol = "0"
    private var found = false
    private var header = "7DF"
    private val line = StringBuilder()
    private var last = ""

    /**
     * One byte of the serial line: at CR, everything printed for the line before it with the `>`
     * prompt; else null. An empty line repeats the last command and LF is ignored, as on the real
     * adapter.
     */
    fun receive(b: Int): ByteArray? {
        when (b) {
            '\r'.code -> {
                last = line.toString().ifBlank { last }
                line.setLength(0)
                return latin1(handle(last) + ">")
            }
            '\n'.code -> {}
            else -> line.append(b.toChar())
        }
        return null
    }

    /** Feeds [input] to [receive] a byte at a time and writes each reply to [out], until the input
     *  ends or fails. */
    fun serve(input: InputStream, out: OutputStream) {
        while (true) {
            val b = try { input.read() } catch (_: Exception) { -1 }
            if (b < 0) break
            receive(b)?.let { reply -> out.write(reply); out.flush() }
        }
    }

    override fun handle(line: String): String {
        val cmd = line.trim().uppercase().replace(" ", "")
        val echoed = if (echo) line.trim() + "\r" else ""
        val lines = if (cmd.startsWith("AT")) at(cmd.substring(2)) else obd(cmd)
        val eol = if (linefeeds) "\r\n" else "\r"
        return echoed + lines.joinToString("") { it + eol } + eol
    }

    private fun reset() {
        echo = true; linefeeds = true; spaces = true; headers = false
        protocol = "0"; found = false; header = "7DF"
    }

    private fun auto() = protocol == "0" || (protocol.length == 2 && protocol[0] == 'A')

    /**
     * Only the commands listed above are known. A real ELM327 also takes many others, such as
     * ATCAF or ATMA, which here get `?`.
     */
    private fun at(arg: String): List<String> {
        val ok = listOf("OK")
        fun flag(name: Char) = arg.length == 2 && arg[0] == name && arg[1] in "01"
        return when {
            arg == "Z" || arg == "WS" -> { reset(); listOf("", BANNER) }
            arg == "D" -> { reset(); ok }
            arg == "I" -> listOf(BANNER)
            arg == "@1" -> listOf("OBDII to RS232 Interpreter")
            // The voltage is a fixed string here, while a real ELM327 measures its supply voltage
            // for each ATRV.
            arg == "RV" -> listOf("14.1V")
            flag('E') -> { echo = arg[1] == '1'; ok }
            flag('L') -> { linefeeds = arg[1] == '1'; ok }
            flag('S') -> { spaces = arg[1] == '1'; ok }
            flag('H') -> { headers = arg[1] == '1'; ok }
            // ATAT and ATST are accepted but change nothing, so replies never wait or time out. On
            // a real ELM327 they set adaptive timing and the response timeout.
            arg.matches(Regex("AT[012]|ST[0-9A-F]{2}")) -> ok
            arg.matches(Regex("(SP|TP)(A?[0-9A-C])")) -> { protocol = arg.substring(2); found = false; ok }
            arg == "DPN" -> listOf(if (auto()) "A" + (if (found) "6" else protocol.takeLast(1)) else protocol)
            arg == "DP" -> listOf((if (auto()) "AUTO, " else "") + if (found || protocol == "6") "ISO 15765-4 (CAN 11/500)" else "")
            arg.matches(Regex("SH([0-9A-F]{3}|[0-9A-F]{6}|[0-9A-F]{8})")) -> { header = arg.substring(2); ok }
            else -> listOf("?")
        }
    }

    private fun obd(cmd: String): List<String> {
        // A real ELM327 also accepts one extra hex digit after the request bytes as the number of
        // replies to wait for. Here an odd digit count gets `?`.
        if (!cmd.matches(Regex("([0-9A-F]{2})+"))) return listOf("?")
        if (!auto() && protocol != "6") return listOf(if (protocol[0] in '1'..'5') "UNABLE TO CONNECT" else "CAN ERROR")
        val request = hexToBytes(cmd)
        val out = mutableListOf<String>()
        // The automatic search always settles on protocol 6 at once. A real adapter tries the
        // protocols in turn and can end with UNABLE TO CONNECT.
        if (auto() && !found) { out += "SEARCHING..."; found = true }
        val ecus = when (header) {
            "7DF" -> listOf("7E8" to ::engine, "7E9" to ::transmission)
            "7E0" -> listOf("7E8" to ::engine)
            "7E1" -> listOf("7E9" to ::transmission)
            "7E2" -> listOf("7EA" to { r: ByteArray -> byteArrayOf(0x7F, r[0], 0x11) })
            "7C0" -> listOf("7C8" to ::cluster)
            else -> emptyList()
        }
        val answers = ecus.mapNotNull { (reply, ecu) -> ecu(request)?.let { reply to it } }
        if (answers.isEmpty()) return out + "NO DATA"
        for ((reply, data) in answers) out += frames(reply, data)
        return out
    }

    private fun engine(r: ByteArray): ByteArray? {
        val sid = r[0].toInt() and 0xFF
        val pid = if (r.size > 1) r[1].toInt() and 0xFF else -1
        return when {
            sid == 0x01 && r.size == 2 -> if (pid % 0x20 == 0) bitmap(0x41, ENGINE_PIDS, pid)
                else car.mode01(pid)?.let { byteArrayOf(0x41, pid.toByte()) + it }
            sid == 0x02 && r.size == 3 -> freeze(pid, r[2].toInt())
            sid == 0x03 && r.size == 1 -> codes(0x43, car.stored)
            sid == 0x07 && r.size == 1 -> codes(0x47, car.pending)
            sid == 0x0A && r.size == 1 -> codes(0x4A, car.permanent)
            sid == 0x04 && r.size == 1 -> { car.clearCodes(); byteArrayOf(0x44) }
            sid == 0x06 && r.size == 2 -> { val mids = car.mode06()
                if (pid % 0x20 == 0) bitmap(0x46, mids.keys, pid)
                else mids[pid]?.fold(byteArrayOf(0x46, pid.toByte())) { acc, t -> acc + t } }
            sid == 0x09 && r.size == 2 -> info(pid)
            sid == 0x19 && r.size == 3 && pid == 0x02 ->
                car.stored.fold(byteArrayOf(0x59, 0x02, 0xFF.toByte())) { acc, c -> acc + dtc(c) + byteArrayOf(0, 0x2F) }
            sid == 0x22 -> byteArrayOf(0x7F, 0x22, 0x31)
            sid in 0x01..0x0A -> null
            else -> byteArrayOf(0x7F, sid.toByte(), 0x11)
        }
    }

    private fun transmission(r: ByteArray): ByteArray? {
        val sid = r[0].toInt() and 0xFF
        return when {
            sid == 0x01 && r.size == 2 && r[1].toInt() == 0 -> bitmap(0x41, setOf(0x0D), 0)
            sid == 0x01 && r.size == 2 && r[1].toInt() == 0x0D -> byteArrayOf(0x41, 0x0D) + car.mode01(0x0D)!!
            sid in setOf(0x03, 0x07, 0x0A) && r.size == 1 -> byteArrayOf((sid + 0x40).toByte())
            sid == 0x04 && r.size == 1 -> byteArrayOf(0x44)
            sid == 0x19 && r.size == 3 && r[1].toInt() == 0x02 -> byteArrayOf(0x59, 0x02, 0xFF.toByte())
            sid in 0x01..0x0A -> null
            else -> byteArrayOf(0x7F, sid.toByte(), 0x11)
        }
    }

    private fun cluster(r: ByteArray): ByteArray? {
        if (r[0].toInt() != 0x22 || r.size != 3) return byteArrayOf(0x7F, r[0], 0x11)
        val did = ((r[1].toInt() and 0xFF) shl 8) or (r[2].toInt() and 0xFF)
        return car.clusterDid(did)?.let { byteArrayOf(0x62, r[1], r[2]) + it } ?: byteArrayOf(0x7F, 0x22, 0x31)
    }

    /** Mode 02 frame 0 (the only one stored), replied as `42 <pid> <data>`. */
    private fun freeze(pid: Int, frame: Int): ByteArray? {
        val (code, data) = car.freezeFrame ?: return null
        if (frame != 0) return null
        return when {
            pid == 0 -> bitmap(0x42, data.keys + 0x02, 0)
            pid == 0x02 -> byteArrayOf(0x42, 0x02) + dtc(code)
            else -> data[pid]?.let { byteArrayOf(0x42, pid.toByte()) + it }
        }
    }

    private fun info(pid: Int): ByteArray? {
        fun text(s: String, size: Int) = latin1(s).copyOf(size)
        val head = byteArrayOf(0x49, pid.toByte())
        return when (pid) {
            0x00 -> bitmap(0x49, setOf(0x02, 0x04, 0x06, 0x08, 0x0A), 0)
            0x02 -> head + byteArrayOf(1) + text(car.vin, 17)
            0x04 -> head + byteArrayOf(2) + text("34D1C2A0", 16) + text("A8F0B17C", 16)
            0x06 -> head + byteArrayOf(2, 0x7F, 0x3A, 0x1C, 0x92.toByte(), 0x04, 0xD2.toByte(), 0xE1.toByte(), 0xB8.toByte())
            0x08 -> IPT.fold(head + byteArrayOf(IPT.size.toByte())) { acc, v -> acc + byteArrayOf((v shr 8).toByte(), v.toByte()) }
            0x0A -> head + byteArrayOf(1) + text("ECM-EngineControl", 20)
            else -> null
        }
    }

    /** Codes right after the service byte, two bytes each (the app's CAN framing). */
    private fun codes(service: Int, list: List<String>) =
        list.fold(byteArrayOf(service.toByte())) { acc, c -> acc + dtc(c) }

    private fun dtc(code: String): ByteArray {
        val n = code.substring(2).toInt(16)
        val hi = ("PCBU".indexOf(code[0]) shl 6) or ((code[1] - '0') shl 4) or (n shr 8)
        return byteArrayOf(hi.toByte(), n.toByte())
    }

    /** `<service> <base> <4-byte bitmap>`; the last bit says PIDs past base+0x20 follow. */
    private fun bitmap(service: Int, supported: Set<Int>, base: Int): ByteArray? {
        if (base != 0 && supported.none { it > base }) return null
        val bits = ByteArray(4)
        for (i in 0 until 32) {
            val pid = base + i + 1
            if (pid in supported || (i == 31 && supported.any { it > base + 0x20 })) {
                bits[i / 8] = (bits[i / 8].toInt() or (0x80 shr (i % 8))).toByte()
            }
        }
        return byteArrayOf(service.toByte(), base.toByte()) + bits
    }

    /** ISO-TP frames as the ELM327 prints them: with headers, every CAN frame padded to 8 bytes;
     *  without, the bare data, or the byte count and numbered lines of a multi-frame reply. */
    private fun frames(reply: String, data: ByteArray): List<String> {
        val sep = if (spaces) " " else ""
        fun hex(b: ByteArray) = b.joinToString(sep) { "%02X".format(it.toInt() and 0xFF) }
        val can = if (data.size <= 7) listOf(byteArrayOf(data.size.toByte()) + data) else
            listOf(byteArrayOf((0x10 or (data.size shr 8)).toByte(), data.size.toByte()) + data.copyOf(6)) +
                (6 until data.size step 7).mapIndexed { i, at ->
                    byteArrayOf((0x20 or ((i + 1) and 0x0F)).toByte()) + data.copyOfRange(at, minOf(at + 7, data.size))
                }
        if (headers) return can.map { reply + sep + hex(it.copyOf(8).also { f -> f.fill(0xAA.toByte(), it.size) }) }
        if (can.size == 1) return listOf(hex(data))
        return listOf("%03X".format(data.size)) + can.mapIndexed { i, f -> "%X: ".format(i % 16) + hex(f.copyOfRange(if (i == 0) 2 else 1, f.size)) }
    }

    companion object {
        const val BANNER = "ELM327 v2.3"
        private val ENGINE_PIDS = setOf(
            0x01, 0x03, 0x04, 0x05, 0x06, 0x07, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x1C, 0x1F,
            0x21, 0x2F, 0x31, 0x33, 0x42, 0x46, 0x4E, 0x51, 0x5C, 0x5E, 0xA6,
        )
        /** In-use performance tracking, 16 counters in the 0908 order. */
        private val IPT = listOf(1520, 3811, 1390, 1520, 0, 0, 1402, 1520, 0, 0, 1211, 1520, 0, 0, 601, 1520)
    }
}
