package net.mivalin.elmbridge.obd

/** map is keyed by the raw value's decimal or binary spelling, e.g. {"0":"OFF"}. */
data class SignalFormat(
    val bix: Int = 0,
    val len: Int,
    val mul: Double? = null,
    val div: Double? = null,
    val add: Double? = null,
    val signed: Boolean = false,
    val unit: String = "",
    val map: Map<String, String> = emptyMap(),
)
