package app.garage

/** The customer assigned to a [BayVehicle]. */
data class BayCustomer(
    val id: Long,
    val name: String,
)
