package net.mivalin.elmbridge.obd

/**
 * Frame payload bytes ([data]) and whether the frame is [finished].
 */
internal data class Frame(val data: ByteArray, val finished: Boolean)
