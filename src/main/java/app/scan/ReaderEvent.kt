package app.scan

/** What happened to a saved scan on its way to the workshop: each upload state the scan screen shows. */
interface ReaderEvent

/** Kept on the phone; waiting for (another) upload attempt. */
data object Queued : ReaderEvent

/** The upload is running. */
data object Uploading : ReaderEvent

/** The server refused the scan ([code], e.g. vin_in_use), naming the vehicle the car belongs to when it knows it. */
data class Rejected(val code: String, val otherVehicleLabel: String?) : ReaderEvent
