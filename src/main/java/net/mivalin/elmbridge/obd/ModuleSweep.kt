package net.mivalin.elmbridge.obd

/**
 * Per-header module presence sweep.
 *
 * For each request header, `ATSH<hdr>` + a `1902FF` request (positive reply
 * `59`): an answer means the module is present. A negative response with NRC
 * `$11` or `$31` means the module exists but does not support the request
 * (`not_equipped`); any other negative response is `refused`. No response or
 * an unexpected status is `no_answer`. A lost link aborts the sweep.
 */

/** Default per-header response timeout. */
const val DEFAULT_MODULE_TIMEOUT = 0.45

/** Default request headers probed: 7E0–7E7. */
val DEFAULT_MODULE_HEADERS: List<String> = (0..7).map { "7E$it" }

/** Whether the protocol id (its first character) is one of the CAN protocols 6–9/A. */
fun protocolIsCan(protocolId: String): Boolean =
    protocolId.uppercase().trim().take(1) in setOf("6", "7", "8", "9", "A")

fun sweepModules(
    elm: Elm327,
    timeout: Double = DEFAULT_MODULE_TIMEOUT,
    headers: List<String> = DEFAULT_MODULE_HEADERS,
): List<ModuleProbe> {
    val results = mutableListOf<ModuleProbe>()
    // There is one probe per header, in list order; an empty list yields no results.
    for (header in headers) {
        // The header stays set on the adapter, so after the sweep it is the last one probed.
        elm.send("ATSH$header")
        // A lost link ends the sweep; any other failure counts as no answer.
        val response = try {
            elm.request("1902FF", 0x59, timeout = timeout)
        } catch (lost: LinkLost) {
            // This clause is matched before the generic one, so a lost link leaves the sweep
            // instead of becoming no_answer.
            throw lost
        } catch (e: Exception) {
            null
        }
        results += when (response) {
            null -> ModuleProbe(header, "no_answer")
            else -> when {
                response.status == "ok" -> ModuleProbe(header, "answered")
                // A negative reply without a code is refused, with a null nrc.
                response.status == "negative" -> when (val code = response.negativeCode) {
                    // $11 / $31: ECU present, request not supported — "not equipped", not absent.
                    0x11, 0x31 -> ModuleProbe(header, "not_equipped", code)
                    else -> ModuleProbe(header, "refused", code)
                }
                else -> ModuleProbe(header, "no_answer")
            }
        }
    }
    return results
}
