/*
 * Each method is one client.request call: a method, a path, an optional body from buildParams and
 * a parser for the 2xx data. Calls that must work without a session (login, unlock, reset, verify)
 * pass authorized = false. The three calls that return a session pass their result through store,
 * which saves it only on Success and returns the result unchanged. Parsers of {} discard the body,
 * so those calls succeed with Unit.
 */
package app.garage

import app.garage.HttpGarageApi.Companion.buildParams

/** Auth API over [AppHttp]. Every session the server hands back is stored with AppHttp.saveSession. */
class HttpAuthApi(private val client: AppHttp) : AuthApi {

    /** Sent without a bearer token, so a 401 here is the server's answer, not a cue to refresh. */
    override suspend fun login(
        email: String, password: String, deviceId: String?, deviceName: String?, keepSignedIn: Boolean,
    ): Result<AuthSession> = client.request(
        "POST", "/api/app/auth/login",
        body = buildParams(
            "email" to email.trim(), "password" to password, "device_id" to deviceId,
            "device_name" to deviceName, "keep_signed_in" to keepSignedIn,
        ),
        deviceIdOverride = deviceId, parse = client.authFromData, authorized = false,
    ).also(::store)

    /**
     * Only tells the server. This class does not touch the saved session here.
     */
    override suspend fun logout(): Result<Unit> =
        client.request("POST", "/api/app/auth/logout", parse = {})

    override suspend fun fetchCurrentUser(): Result<UserSummary> =
        client.request("GET", "/api/app/auth/me", parse = ApiMapper::currentUser)

    /**
     * setPin and changePin use the same path and method; the only difference is the current_pin
     * field.
     */
    override suspend fun setPin(pin: String): Result<Unit> =
        client.request("POST", "/api/app/auth/pin", body = buildParams("pin" to pin), parse = {})

    override suspend fun changePin(currentPin: String, newPin: String): Result<Unit> =
        client.request(
            "POST", "/api/app/auth/pin", body = buildParams("pin" to newPin, "current_pin" to currentPin), parse = {},
        )

    /**
     * No body: the PIN removed is the current session's.
     */
    override suspend fun deletePin(): Result<Unit> =
        client.request("DELETE", "/api/app/auth/pin", parse = {})

    /** The PIN belongs to the device, so this goes by X-Device-Id and works after the session lapsed. */
    override suspend fun unlockWithPin(pin: String, deviceId: String?): Result<AuthSession> =
        client.request(
            "POST", "/api/app/auth/unlock", body = buildParams("pin" to pin),
            deviceIdOverride = deviceId, parse = client.authFromData, authorized = false,
        ).also(::store)

    /**
     * Email and code are trimmed but the password is sent as typed, so leading or trailing spaces
     * in it count. Login treats email and password the same way.
     */
    override suspend fun resetPassword(email: String, code: String, password: String): Result<Unit> =
        client.request(
            "POST", "/api/app/auth/password/reset",
            body = buildParams("email" to email.trim(), "code" to code.trim(), "password" to password),
            parse = {}, authorized = false,
        )

    /**
     * Authorized, so it goes out with the current token, and the new session replaces the stored
     * one on success.
     */
    override suspend fun refreshToken(): Result<AuthSession> =
        client.request("POST", "/api/app/auth/refresh", parse = client.authFromData).also(::store)

    /**
     * Returns a user, not a session, so nothing is stored here.
     */
    override suspend fun verifyCode(email: String, code: String): Result<UserSummary> =
        client.request(
            "POST", "/api/app/auth/verify", body = buildParams("email" to email.trim(), "code" to code.trim()),
            parse = ApiMapper::currentUser, authorized = false,
        )

    override suspend fun poll(): Result<UserSummary> =
        client.request("GET", "/api/app/auth/poll", parse = ApiMapper::currentUser)

    /**
     * A failed result leaves the saved session as it was.
     */
    private fun store(result: Result<AuthSession>) {
        if (result is Success) client.saveSession(result.value)
    }

    /**
     * A fixed name instead of the default class-and-hash form; the client is never printed.
     */
    override fun toString(): String = "HttpAuthApi"
}
