package app.auth

import app.garage.UserSummary

/**
 * Where the signed-in session is kept between starts. AppHttp reads the token from it and writes
 * every session the server hands back.
 */
interface SessionStore {
    fun read(): StoredSession?

    fun write(session: StoredSession)

    fun clear()
}

/**
 * The stored session: the server's token, device and user, plus this phone's lock settings
 * ([hasPin], [biometricEnabled], [pinLength]), which AppHttp carries over while the device stays
 * the same.
 */
data class StoredSession(
    val token: String,
    val deviceId: String,
    val user: UserSummary,
    val expiresAt: String,
    val mustChangePassword: Boolean,
    val hasPin: Boolean = false,
    val biometricEnabled: Boolean = false,
    val pinLength: Int = 4,
)
