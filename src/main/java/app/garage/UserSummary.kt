/*
 * Holds a user's id, name, email and role, with role kept as a plain String.
 */
package app.garage

data class UserSummary(
    val id: Long,
    val name: String,
    val email: String,
    val role: String,
)
