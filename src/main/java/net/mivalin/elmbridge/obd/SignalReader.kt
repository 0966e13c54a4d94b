package net.mivalin.elmbridge.obd

/*
 * Reads a signal pack's commands one request at a time: set the CAN header
 * with `ATSH`, send the command, and decode each signal from the reply.
 */

/** Default cap on how many of a pack's commands are read in one pass. */
const val DEFAULT_SIGNAL_COMMANDS = 80

/** Default per-command request timeout (seconds). */
const val DEFAULT_SIGNAL_TIMEOUT = 0.9

/** Default overall wall-clock budget for one pack's read (seconds). */
const val DEFAULT_SIGNAL_BUDGET = 25.0

/**
 * Pick the payload that came from `replyHeader`, falling back to the first
 * payload of the response.
 */
private fun choosePayload(response: ElmResponse, replyHeader: String): Payload? {
    val want = replyHeader.uppercase().trim()
    if (want.isNotEmpty()) {
        response.payloads.firstOrNull { it.header.uppercase().trim() == want }?.let {
            return it
        }
    }
    return response.payloads.firstOrNull()
}

/**
 * Probe-and-read every (capped, budget-bounded) command in [pack] over [elm].
 *
 * Command-level faults are absorbed (a later command still gets a turn). A
 * [LinkLost] propagates to the caller.
 */
fun readPackSignals(
    elm: Elm327,
    pack: SignalPack,
    limit: Int = DEFAULT_SIGNAL_COMMANDS,
    perCommandTimeout: Double = DEFAULT_SIGNAL_TIMEOUT,
    budgetSeconds: Double = DEFAULT_SIGNAL_BUDGET,
    only: (SignalCommand) -> Boolean = { true },
): SignalReadout {
    // The `only` filter runs after the cap, so fewer than `limit` commands may run.
    val commands = pack.planned(limit).filter(only)
    val deadline = System.nanoTime()
    val samples = mutableListOf<Map<String, Any?>>()
    var responsive = 0
    var silent = 0
    var decoded = 0
    var signals = 0
    var stopped = false
    var streamedHeader = ""

    // Headers must be on so each payload carries its sender header for `choosePayload`.
    elm.send("ATH1")
    elm.headersOn = true
    var commandsRun = 0
    run loop@{
        for (cmd in commands) {
            // The budget is checked only before each command. At 24.9 s of 25, a command still
            // starts and may finish about 0.9 s past the budget.
            val elapsed = (System.nanoTime() - deadline).toDouble() / 1_000_000_000
            if (elapsed > budgetSeconds) {
                stopped = true
                return@loop
            }
            commandsRun += 1
            val header = cmd.header.uppercase().trim()
            // ATSH is sent only for a 3–8 hex-digit header that differs from the last one sent. A
            // blank or malformed header keeps the previous one.
            if (Regex("^[0-9A-F]{3,8}$").matches(header) && header != streamedHeader) {
                elm.send("ATSH$header")
                streamedHeader = header
            }
            // A non-hex mode skips the command without counting it silent, though it is already
            // counted as run.
            val service = cmd.mode.toIntOrNull(16) ?: continue
            // The PID is checked only for modes 01/21 with a one-byte payload, or for mode 22 with
            // a two-byte word. Anything else is matched on the service byte alone.
            val pidByte = if ((cmd.mode.uppercase() == "01" || cmd.mode.uppercase() == "21") &&
                cmd.payload.length == 2
            ) cmd.payload.toIntOrNull(16) else null
            val pidWord = if (cmd.mode.uppercase() == "22" && cmd.payload.length == 4)
                cmd.payload.toIntOrNull(16) else null

            val response = try {
                elm.request(
                    cmd.command(),
                    (service + 0x40) and 0xFF,  // positive response = mode + 0x40
                    expectedPid = pidByte,
                    did = pidWord,
                    timeout = perCommandTimeout,
                )
            } catch (e: LinkLost) {
                // A lost link aborts the whole read. Any other failure only marks this command
                // silent.
                throw e
            } catch (e: Exception) {
                silent += 1
                continue
            }

            if (response.status != "ok") {
                silent += 1
                continue
            }
            val payload = choosePayload(response, cmd.replyHeader)
            if (payload == null) {
                silent += 1
                continue
            }
            val echo = cmd.echoBytes()
            // A reply that holds nothing past the echo still counts as responsive, but every
            // signal gets an error sample.
            if (payload.data.size <= echo) {
                responsive += 1
                for (sig in cmd.signals) {
                    signals += 1
                    samples.add(mapOf(
                        "id" to sig.id, "name" to sig.name, "path" to sig.path,
                        "unit" to sig.format.unit, "cmd" to cmd.command(),
                        "header" to header, "pack" to pack.slug,
                        "source" to pack.source,
                        "error" to "reply carried no data after the service echo",
                    ))
                }
                continue
            }
            responsive += 1
            // Decoding sees only the bytes after the echo.
            val blk = payload.data.sub(echo, payload.data.size)
            for (signal in cmd.signals) {
                signals += 1
                val sample = mutableMapOf<String, Any?>(
                    "id" to signal.id, "name" to signal.name, "path" to signal.path,
                    "unit" to signal.format.unit, "cmd" to cmd.command(),
                    "header" to header, "pack" to pack.slug, "source" to pack.source,
                )
                val value = try {
                    decodeSignal(blk, signal.format)
                } catch (e: SignalDecodeError) {
                    // A decode failure is recorded on that signal alone, and the rest of the
                    // command's signals are still decoded.
                    sample["error"] = e.message
                    samples.add(sample)
                    continue
                }
                sample["value"] = value.value
                if (value.text != null) sample["text"] = value.text
                sample["raw"] = value.raw
                // `decoded` counts successes, while `signals` counts every attempt, errors
                // included.
                decoded += 1
                samples.add(sample)
            }
        }
    }

    return SignalReadout(
        rows = samples, attempted = commandsRun,
        answered = responsive, skipped = silent,
        signalsRead = signals, signalsAnswered = decoded,
        budgetHit = stopped,
    )
}
