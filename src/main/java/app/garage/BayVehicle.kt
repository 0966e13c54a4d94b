package app.garage

/** A vehicle in the bay, with its assigned customer and last scan. */
data class BayVehicle(
    val id: Long,
    val vin: String?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
    val customer: BayCustomer?,
    val lastScan: BayLastScan?,
)
