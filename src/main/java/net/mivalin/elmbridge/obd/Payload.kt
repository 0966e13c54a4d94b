package net.mivalin.elmbridge.obd

// A response payload: the header it came with, plus its data bytes.
data class Payload(val header: String, val data: ByteArray)
