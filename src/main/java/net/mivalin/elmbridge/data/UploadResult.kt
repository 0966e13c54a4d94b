package net.mivalin.elmbridge.data

/** Result of an upload: a note and the scan id, when there is one. */
data class UploadResult(val note: String, val scanId: Int?)
