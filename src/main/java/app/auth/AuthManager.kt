/*
 * Wraps an AuthApi by delegation, so every call passes straight through except login, PIN unlock
 * and token refresh. Those three return their result unchanged after publishing it.
 */
package app.auth

import app.garage.AuthApi
import app.garage.AuthSession
import app.garage.Result
import app.garage.Success

/**
 * The auth API the sign-in screens share: every call goes to [api]; once a call hands back a
 * session (sign-in, PIN unlock, refresh), [onSession] gets it as the store now keeps it.
 */
class AuthManager(
    private val api: AuthApi,
    private val store: () -> StoredSession?,
    private val onSession: (StoredSession) -> Unit,
) : AuthApi by api {
    override suspend fun login(
        email: String, password: String, deviceId: String?, deviceName: String?, keepSignedIn: Boolean,
    ): Result<AuthSession> = api.login(email, password, deviceId, deviceName, keepSignedIn).also(::publish)

    override suspend fun unlockWithPin(pin: String, deviceId: String?): Result<AuthSession> =
        api.unlockWithPin(pin, deviceId).also(::publish)

    override suspend fun refreshToken(): Result<AuthSession> = api.refreshToken().also(::publish)

    /**
     * Publishes what store() returns after the call rather than result.value, so onSession sees
     * the stored form. An empty store publishes nothing.
     */
    private fun publish(result: Result<AuthSession>) {
        // A sign-in that still waits for its e-mailed code does not open the app.
        if (result is Success && !result.value.verificationRequired) store()?.let(onSession)
    }
}
