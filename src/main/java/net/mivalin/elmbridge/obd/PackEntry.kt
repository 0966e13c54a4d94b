package net.mivalin.elmbridge.obd

// One pack listing entry.
data class PackEntry(
    val slug: String,
    val file: String,
    val make: String,
    val model: String,
    val yearFrom: Int?,
    val yearTo: Int?,
    val signals: Int,
    val bytes: Int,
)
