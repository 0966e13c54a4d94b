package net.mivalin.elmbridge.obd

/** Result of probing one request header for a responding ECU. */
data class ModuleProbe(
    val header: String,
    val state: String, // "answered" / "refused" / "not_equipped" / "no_answer"
    val nrc: Int? = null,
)
