package app.garage

/** The mechanic who ran a scan. */
data class Mechanic(val name: String, val id: Long)
