package net.mivalin.elmbridge.obd

import kotlin.math.max

/**
 * ELM327-family adapter session: command framing over the byte transport
 * and initialization. Commands travel as Latin-1; results return to the caller.
 */
class Elm327(val transport: ElmTransport, var timeout: Double = 5.0, var wakeupTimeout: Double = 15.0) {

    var protocolId: String = ""
    var identity: String = ""
    var headersOn: Boolean = false
    /**
     * This flag is sticky. request only ever sets it.
     */
    var replyUnfinished: Boolean = false
    val initLog = mutableListOf<Pair<String, Boolean>>()
    val commands = mutableListOf<String>()
    /**
     * Only answered commands land here. commands also keeps the ones that failed.
     */
    val trace = mutableListOf<Map<String, String>>()

    /** Bring the link to life. A failure means there's no usable ELM327. */
    @Throws(ElmError::class)
    fun initialize(protocol: String = "0") {
        // Only a single character from 0 to 9 or A is accepted. Anything else becomes 0.
        val pin = if (Regex("^[0-9A]$").matches(protocol.uppercase())) protocol.uppercase() else "0"
        initLog.clear()

        // A reset needs time, so the wait is never under 5 s. ATWS is tried only when ATZ fails.
        val identifyRaw = try {
            send("ATZ", max(timeout, 5.0))
        } catch (e: ElmError) {
            try {
                send("ATWS", max(timeout, 5.0))
            } catch (e2: ElmError) {
                throw ElmError(
                    "The adapter is connected but did not answer ATZ or ATWS. " +
                        "Check the ignition is on, then unplug and replug the reader."
                )
            }
        }
        identity = banner(identifyRaw)
        val live = ScanLive
        var anyAnswered = false
        // Echo goes off first so that later replies aren't prefixed with the command. The protocol
        // is selected last.
        for (command in listOf("ATE0", "ATL0", "ATS0", "ATH1", "ATAT1", "ATSP$pin")) {
            var ok = false
            try {
                val resp = send(command)
                // A reply counts as accepted when it is non-blank and has no '?', or when it
                // contains OK.
                ok = resp.isNotBlank() && (
                    !resp.uppercase().contains('?') || resp.uppercase().contains("OK")
                    )
                if (ok) anyAnswered = true
            } catch (e: ElmError) {
                ok = false
            }
            initLog.add(command to ok)
            // Response parsing relies on this matching whether ATH1 was accepted.
            if (command == "ATH1") headersOn = ok
        }
        if (identity.isBlank()) {
            try {
                val reply = send("ATI")
                identity = banner(reply)
            } catch (e: Throwable) {
                identity = ""
            }
        }
        live.init(identity, initLog)

        // Init fails only when no command was accepted and no banner was seen.
        if (!anyAnswered && identity.isBlank()) {
            throw ElmError(
                "The adapter answered nothing. It may be a Bluetooth-to-serial bridge " +
                    "with the wrong mode."
            )
        }
    }

    /**
     * Send a command and return the adapter's reply up to the prompt.
     * Transport timeouts and other failures become ElmError; a lost link is rethrown as is.
     */
    fun send(commandRaw: String, timeout: Double? = null): String {
        val cmd = commandRaw.trim().uppercase()
        // Recorded before writing, so failed attempts are logged too.
        commands.add(cmd)
        val live = ScanLive
        live.sent(cmd)
        try {
            transport.write("$cmd\r".latin1())
            val response = transport.readUntilPrompt(timeout ?: this.timeout).latin1()
            trace.add(mapOf("cmd" to cmd, "resp" to response))
            live.answered()
            return response
        } catch (timeout: TransportTimeout) {
            live.timedOut(cmd)
            throw ElmError("$cmd timed out")
        } catch (lost: LinkLost) {
            throw lost
        } catch (err: ElmError) {
            throw err
        } catch (err: Exception) {
            throw ElmError(err.message ?: err.toString())
        }
    }

    /** Send a command expected to be acknowledged OK. */
    @Throws(ElmError::class)
    fun requireOk(command: String): String {
        val r = send(command)
        val ru = r.uppercase()
        if (ru.contains('?') && !ru.contains("OK")) {
            throw ElmError("$command was rejected")
        }
        // ATZ is exempt because it answers with a banner, not OK.
        if (!ru.contains("OK") && command != "ATZ") {
            throw ElmError("$command did not return OK")
        }
        return r
    }

    /** Send a command and parse the reply as an OBD response, noting when it was left unfinished. */
    fun request(
        command: String,
        expect: Int,
        expectedPid: Int? = null,
        did: Int? = null,
        timeout: Double? = null,
    ): ElmResponse {
        val raw = send(command, timeout)
        val parsed = parseObdResponse(raw, command, expect, expectedPid, did, protocolId, headersOn)
        if (parsed.unfinished) replyUnfinished = true
        return parsed
    }
}
