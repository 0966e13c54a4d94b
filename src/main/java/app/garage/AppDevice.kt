/*
 * Holds one device record: its id, name, a current flag and two optional timestamp strings.
 */
package app.garage

data class AppDevice(
    val id: String,
    val name: String,
    val current: Boolean,
    val lastSeenAt: String?,
    val expiresAt: String?,
)
