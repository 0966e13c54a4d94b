/*
 * Every call suspends and returns a Result instead of throwing. Only login, unlockWithPin and
 * refreshToken bring a session back. The three trailing members are defaults that forward to the
 * calls above, so an implementation overrides only the main calls. loginWithPin sends the set-PIN
 * request and returns no session.
 */
package app.garage

/**
 * Auth calls. ApiFactory serves HttpAuthApi; DefaultCache answers them with ApiMapper.emptyAuth()
 * until the app sets its provider. Calls that bring a session back also store it.
 */
interface AuthApi {
    /** POST /api/app/auth/login; [deviceId] also goes out as X-Device-Id. */
    suspend fun login(
        email: String, password: String, deviceId: String?, deviceName: String?, keepSignedIn: Boolean,
    ): Result<AuthSession>

    /** POST /api/app/auth/logout: ends this session on the server. */
    suspend fun logout(): Result<Unit>

    /** GET /api/app/auth/me. */
    suspend fun fetchCurrentUser(): Result<UserSummary>

    /** POST /api/app/auth/pin {pin}. */
    suspend fun setPin(pin: String): Result<Unit>

    /** POST /api/app/auth/pin {pin, current_pin}. */
    suspend fun changePin(currentPin: String, newPin: String): Result<Unit>

    /** DELETE /api/app/auth/pin. */
    suspend fun deletePin(): Result<Unit>

    /** POST /api/app/auth/unlock {pin}: a new session for the device that holds the PIN. */
    suspend fun unlockWithPin(pin: String, deviceId: String?): Result<AuthSession>

    /** POST /api/app/auth/password/reset {email, code, password}; a blank code asks for one. */
    suspend fun resetPassword(email: String, code: String, password: String): Result<Unit>

    /** POST /api/app/auth/refresh. */
    suspend fun refreshToken(): Result<AuthSession>

    /** POST /api/app/auth/verify {email, code}: the e-mailed sign-in code. */
    suspend fun verifyCode(email: String, code: String): Result<UserSummary>

    /** GET /api/app/auth/poll: the background check that the session still stands. */
    suspend fun poll(): Result<UserSummary>

    // The same calls under the names other screens use.
    suspend fun loginWithPin(pin: String): Result<Unit> = setPin(pin)

    /**
     * Overriding refreshToken changes this one too.
     */
    suspend fun refreshSession(): Result<AuthSession> = refreshToken()

    /**
     * A sync is one poll: it returns the current user, not a session.
     */
    suspend fun sync(): Result<UserSummary> = poll()
}
