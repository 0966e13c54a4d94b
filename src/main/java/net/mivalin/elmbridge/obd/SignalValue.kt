package net.mivalin.elmbridge.obd

/**
 * One decoded reading, with the raw reply always kept alongside.
 */
data class SignalValue(
    /** Numeric value, or null when the reading was non-numeric. */
    val value: Double?,
    /** Meaning for non-numeric readings. */
    val text: String?,
    val raw: String,
)
