package net.mivalin.elmbridge.obd

/** One named signal decoded from a response. */
data class SignalDef(
    val id: String,
    val name: String,
    val path: String,
    val format: SignalFormat,
)
