package app.garage

/**
 * The customer with the vehicles the server lists for them.
 */
data class CustomerDetail(
    val id: Long,
    val name: String,
    val phone: String,
    val email: String,
    val notes: String,
    val createdAt: String,
    val vehicles: List<CustomerVehicle>,
)
