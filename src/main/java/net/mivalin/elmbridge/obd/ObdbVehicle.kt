package net.mivalin.elmbridge.obd

/** One make/model vehicle entry from the obdb dataset. */
data class ObdbVehicle(
    val make: String,
    val model: String,
    val slug: String,
    val yearFrom: Int?,
    val yearTo: Int?,
    val signals: List<ObdbSignal>,
)
