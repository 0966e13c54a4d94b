/*
 * Parses text that an ELM327 adapter sent up to its '>' prompt into an ElmResponse.
 * parseObdResponse turns known error lines into status names and keeps only all-hex lines. It then
 * tries header lengths from headerCandidates, and for each one calls extract, which groups lines
 * by header prefix and hands each group to reassemble to join the chunks into frames. usable and
 * matches keep only frames that answer the requested service, PID or DID, and these are split into
 * positive and negative replies. banner is a separate helper that picks an identification line out
 * of a reply.
 */
package net.mivalin.elmbridge.obd

/** Returns the first line of an ELM reply that is not OK, SEARCHING... or an AT command echo. */
fun banner(text: String): String {
    val candidates = mutableListOf<String>()
    // CR, LF and '>' all end a line. Any line starting with AT is dropped, which already covers
    // ATZ and ATI. For example "ATZ\r\rOK\r\rREADY\r>" yields "READY".
    for (line in text.split(Regex("[\\r\\n>]+"))) {
        val stripped = line.trim()
        if (stripped.isEmpty()) continue
        val upper = stripped.uppercase()
        if (upper == "OK" || upper == "ATZ" || upper == "ATI" ||
            upper == "SEARCHING..." || upper.startsWith("AT")
        ) continue
        candidates.add(stripped)
    }
    // An empty string is returned when every line was filtered out.
    return candidates.firstOrNull() ?: ""
}

/**
 * These are exact-line lookups. Longer lines that only contain some of these phrases are caught by
 * the substring checks in parseObdResponse.
 */
private val ERROR_LINES = mapOf(
    "NO DATA" to "no_data",
    "UNABLE TO CONNECT" to "unable",
    "CAN ERROR" to "can_error",
    "STOPPED" to "stopped",
    "?" to "question",
    "BUFFER FULL" to "buffer",
)

/**
 * First bytes accepted as the start of a service reply are 0x41 through 0x4F, 0x59, 0x61, 0x62,
 * and 0x7F, which matches treats as a negative reply.
 */
private val SERVICE_BYTES: Set<Int> =
    mutableSetOf(0x59, 0x61, 0x62, 0x7F).also { s -> for (sid in 0x41..0x4F) s.add(sid) }

/** Accumulate per-"CAN id" reassembly; returns (done payloads, sawUnfinished). */
private fun extract(lines: List<String>, headerLen: Int): Pair<List<Payload>, Boolean> {
    // Insertion order keeps senders in the order they first appeared, so payloads follow the reply
    // order.
    val chunks = LinkedHashMap<String, MutableList<ByteArray>>()
    for (line in lines) {
        // A line no longer than the header carries no data and is skipped. With headerLen 3,
        // "7E8064105" gives prefix "7E8" and body bytes from "064105".
        if (line.length <= headerLen) continue
        val prefix = line.substring(0, headerLen).uppercase()
        val body = try {
            hexToBytes(line.substring(headerLen))
        } catch (_: Exception) {
            continue
        }
        chunks.getOrPut(prefix) { mutableListOf() }.add(body)
    }
    val payloads = mutableListOf<Payload>()
    var sawUnfinished = false
    // Only finished, non-empty frames become payloads. One unfinished frame from any sender sets
    // the flag, even if other frames succeed.
    for ((frm, bodies) in chunks) {
        for (frame in reassemble(bodies)) {
            if (!frame.finished) {
                sawUnfinished = true
            } else if (frame.data.isNotEmpty()) {
                payloads.add(Payload(frm, frame.data))
            }
        }
    }
    return payloads to sawUnfinished
}

/** Header lengths to try, the protocol's own first, then generic fallbacks. */
private fun headerCandidates(protocolId: String): List<Int> {
    // The protocol ID picks a preferred length of 3, 8 or 6 hex characters. The remaining lengths
    // are then appended in the order 0, 3, 8, 6, skipping any already present. For example "7"
    // gives [8, 0, 3, 6], and "" gives [0, 3, 8, 6].
    val pid = protocolId.uppercase()
    val preferred = mutableListOf<Int>()
    when (pid) {
        "6", "8", "B" -> preferred += 3
        "7", "9", "A", "C" -> preferred += 8
        "1", "2", "3", "4", "5" -> preferred += 6
    }
    for (h in listOf(0, 3, 8, 6)) {
        if (h !in preferred) preferred += h
    }
    return preferred
}

/** Positive response to (service, pid, did); negative response to that service. */
private fun matches(data: ByteArray, service: Int, pid: Int?, did: Int?): Boolean {
    if (data.isEmpty()) return false
    // A negative reply is 0x7F followed by the request service, which is the expected reply
    // service minus 0x40. For example, with expected 0x41, the reply 7F 01 12 matches.
    if (u8(data[0]) == 0x7F && data.size >= 2) {
        val echoed = if (service >= 0x40) service - 0x40 else service
        return u8(data[1]) == echoed
    }
    if (u8(data[0]) != service) return false
    // A DID takes priority over the PID and must follow the service byte big-endian. For example,
    // 0x1234 must appear as 12 34.
    if (did != null) {
        return data.size >= 3 &&
            u8(data[1]) == ((did shr 8) and 0xFF) && u8(data[2]) == (did and 0xFF)
    }
    // The PID is only checked for these four services. Any other service matches on its first byte
    // alone.
    if (pid != null && service in setOf(0x41, 0x42, 0x46, 0x49)) {
        return data.size >= 2 && u8(data[1]) == pid
    }
    return true
}

/**
 * Classify/extract one ELM327 emission.
 *
 * status is one of ok | no_data | unable | can_error | stopped | question |
 * buffer | unfinished | negative.
 */
fun parseObdResponse(
    text: String,
    command: String,
    expectedService: Int,
    expectedPid: Int? = null,
    expectedDid: Int? = null,
    protocolId: String = "",
    headersOn: Boolean = true,
): ElmResponse {
    // Prompts become line breaks so that text after a '>' is parsed as its own line.
    val cleaned = text.replace("\u0000", "").replace(">", "\n")
    val sent = command.uppercase()
    val sentCompact = sent.replace(Regex("\\s+"), "")

    val lines = mutableListOf<String>()
    val hexLines = mutableListOf<String>()
    for (raw in cleaned.split(Regex("[\\r\\n]+"))) {
        val line = raw.trim().uppercase()
        if (line.isEmpty()) continue
        if (line == "OK" || line == "SEARCHING..." || line == "SEARCHING" ||
            line.startsWith("BUS INIT")
        ) continue
        val compact = line.replace(Regex("\\s+"), "")
        // Comparing with whitespace removed means an echoed "01 0C" is dropped for the command
        // "010C".
        if (compact == sentCompact) continue            // echoed command
        val named = ERROR_LINES[line] ?: ERROR_LINES[compact]
        if (named != null) { lines.add(named); continue }
        if ("NO DATA" in line) { lines.add("no_data"); continue }
        if ("UNABLE TO CONNECT" in line) { lines.add("unable"); continue }
        if ("CAN ERROR" in line) { lines.add("can_error"); continue }
        // Lines that are neither known messages nor pure hex after removing spaces are dropped
        // without a status.
        if (Regex("^[0-9A-F]+$").matches(compact)) hexLines.add(compact)
    }

    // With no hex at all, the first error line decides the status, and no_data is used when none
    // was seen.
    if (hexLines.isEmpty()) {
        return ElmResponse(text, lines.firstOrNull() ?: "no_data", emptyList(), null, false)
    }

    val headers = if (headersOn) headerCandidates(protocolId) else listOf(0)
    var payloads: List<Payload> = emptyList()
    var unfinished = false
    // Each header length is tried until one yields matching payloads. The unfinished flag gathers
    // across failed tries but is reset to the winning try's own flag.
    for (hdr in headers) {
        val (found, sawU) = extract(hexLines, hdr)
        if (sawU) unfinished = true
        payloads = usable(found, expectedService, expectedPid, expectedDid)
        if (payloads.isNotEmpty()) {
            unfinished = sawU
            break
        }
    }

    // If nothing matched, any unfinished frame seen in any try wins. Otherwise the first error
    // line or no_data is returned.
    if (payloads.isEmpty()) {
        val noPayloads: List<Payload> = emptyList()
        return if (unfinished) ElmResponse(text, "unfinished", noPayloads, null, true)
        else ElmResponse(text, lines.firstOrNull() ?: "no_data", noPayloads, null, unfinished)
    }

    // The status is negative only when every matching payload is 0x7F. Mixed results give ok, and
    // the negatives are discarded. The code is the third byte, so 7F 01 12 gives 0x12.
    val negative = payloads.filter { it.data.isNotEmpty() && u8(it.data[0]) == 0x7F }
    val positive = payloads.filter { it.data.isEmpty() || u8(it.data[0]) != 0x7F }
    return if (positive.isEmpty() && negative.isNotEmpty()) {
        val first = negative[0]
        val code = if (first.data.size > 2) u8(first.data[2]) else null
        ElmResponse(text, "negative", negative, code, unfinished)
    } else {
        ElmResponse(text, "ok", positive, null, unfinished)
    }
}

/** Joins the byte chunks of one sender into frames (ISO-TP multi-frame, single frame or raw service reply). */
private fun reassemble(chunks: List<ByteArray>): List<Frame> {
    val frames = ArrayList<Frame>()
    var i = 0
    while (i < chunks.size) {
        val chunk = chunks[i]
        if (chunk.isNotEmpty()) {
            val first = u8(chunk[0])
            val kind = first and 0xF0
            // A first frame starting 10 14 declares 0x014 = 20 bytes. Consecutive frames lose
            // their index byte and are appended until the total is reached, input ends or a
            // non-0x2N chunk appears. The `continue` leaves i on that unconsumed chunk.
            if (kind == 0x10 && chunk.size >= 2) {
                // first frame: 12-bit total length, followed by consecutive frames (0x2N)
                val total = ((first and 0x0F) shl 8) or u8(chunk[1])
                val parts = mutableListOf(chunk.sub(2))
                while (true) {
                    i++
                    if (i >= chunks.size) break
                    if (parts.sumOf { it.size } >= total) break
                    val next = chunks[i]
                    if (next.isEmpty() || (u8(next[0]) and 0xF0) != 0x20) break
                    parts.add(next.sub(1))
                }
                var data = concat(parts)
                var finished = true
                // Arriving short of the total marks the frame unfinished. Data beyond the total is
                // cut off. A total of 0 keeps everything as finished.
                if (total > 0 && parts.sumOf { it.size } < total) finished = false
                if (total > 0) data = data.sub(0, total)
                frames.add(Frame(data, finished))
                continue
            }
            // In a single frame such as 06 41 0C ..., the low nibble 6 selects the six bytes after
            // the length byte.
            if (kind == 0 && chunk.size >= 2 && u8(chunk[1]) in SERVICE_BYTES) {
                // single frame: the low nibble is the payload length
                frames.add(Frame(chunk.sub(1, (first and 0x0F) + 1), true))
            } else if (first in SERVICE_BYTES) {
                // unframed service reply: gather following lines until a new reply or frame starts
                val parts = mutableListOf(chunk)
                // Empty chunks are skipped. parts[0] always begins with a service byte here, so
                // the next service byte or any chunk with high nibble 0, 1 or 2 ends the reply and
                // is processed next.
                while (true) {
                    i++
                    if (i >= chunks.size) break
                    val next = chunks[i]
                    if (next.isEmpty()) continue
                    val lead = u8(next[0])
                    if (lead in SERVICE_BYTES) break
                    val nextKind = lead and 0xF0
                    if (nextKind == 0 || nextKind == 0x10 ||
                        (nextKind == 0x20 && u8(parts[0][0]) in SERVICE_BYTES)
                    ) break
                    parts.add(next)
                }
                frames.add(Frame(concat(parts), true))
                continue
            } else {
                // Any other chunk is kept whole as a finished raw frame.
                frames.add(Frame(chunk, true))
            }
        }
        i++
    }
    return frames
}

/** Payloads that answer the expected service/pid/did. */
private fun usable(payloads: List<Payload>, service: Int, pid: Int?, did: Int?): List<Payload> =
    payloads.filter { matches(it.data, service, pid, did) }
