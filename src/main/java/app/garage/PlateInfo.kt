package app.garage

/** One of a customer's vehicles as the customer list shows it (a plate chip). */
data class PlateInfo(
    val id: Long,
    val label: String,
    val plate: String,
    val make: String,
    val model: String,
)
