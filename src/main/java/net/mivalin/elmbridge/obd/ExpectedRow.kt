package net.mivalin.elmbridge.obd

/** One reference row: the PIDs expected to answer for a make, model and year range. */
data class ExpectedRow(
    val make: String,
    val model: String,
    val yearFrom: Int,
    val yearTo: Int,
    val pids: List<String>,
)
