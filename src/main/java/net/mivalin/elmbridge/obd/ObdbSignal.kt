package net.mivalin.elmbridge.obd

/** One imported signal from the obdb dataset. */
data class ObdbSignal(
    val id: String,
    val name: String,
    val cmd: String,
    val yearFrom: Int?,
    val yearTo: Int?,
    val header: String,
    val path: String,
)
