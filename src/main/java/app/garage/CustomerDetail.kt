package app.garage

/**
 * vehicles is untyped and may hold nulls, so callers must cast each entry.
 */
data class CustomerDetail(
    val id: Long,
    val name: String,
    val phone: String,
    val email: String,
    val notes: String,
    val createdAt: String,
    val vehicles: List<Any?>,
)
