package net.mivalin.elmbridge.obd

/**
 * A single ELM327 response per the '>' prompt. payloads are only the reassembled
 * responses to the command you sent, matched on service+pid/did.
 *
 * status: ok | no_data | unable | can_error | stopped | question | buffer |
 * unfinished | negative (0x7F reply to the service; negativeCode holds its code).
 */
data class ElmResponse(
    val rawText: String,
    val status: String,
    val payloads: List<Payload>,
    val negativeCode: Int?,
    val unfinished: Boolean = false,
)
