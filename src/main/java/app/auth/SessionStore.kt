/*
 * Declares the persistence contract for the session and the record it keeps. Only read, write and
 * clear must be implemented; save forwards to write, and persist does nothing unless overridden.
 */
package app.auth

import app.garage.UserSummary

/**
 * Where the signed-in session is kept between starts. AppHttp reads the token from it and writes
 * every session the server hands back.
 */
interface SessionStore {
    /**
     * Null means no session. AuthTimer then skips its poll, and SignInViewModel offers a PIN.
     */
    fun read(): StoredSession?

    fun write(session: StoredSession)

    /**
     * SignInViewModel clears the store while a sign-in waits for its code, and SignOutViewModel
     * clears it on every sign-out.
     */
    fun clear()

    /** [write], under the name the PIN screens use. */
    fun save(session: StoredSession) = write(session)

    /** Keeps a second copy under the biometric key, beside the plain one (a store without one keeps none). */
    fun persist(session: StoredSession) {}
}

/** The stored session under the names the auth screens use. */
typealias AccountSession = StoredSession

typealias PinStatusState = StoredSession

/** The session store under the names the auth view models take it by. */
typealias ConnectionType = SessionStore

typealias PinEffectKey = SessionStore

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
) {
    /**
     * pinEnabled and biometricAvailable just repeat hasPin and biometricEnabled under other names.
     */
    val pinEnabled: Boolean get() = hasPin

    val biometricAvailable: Boolean get() = biometricEnabled
}
