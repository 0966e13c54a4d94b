package app.garage

/** The signed-in session. */
data class AuthSession(
    val token: String,
    val user: UserSummary,
    val device: AppDevice,
    val expiresAt: String,
    val mustChangePassword: Boolean,
    /** A sign-in on a phone the server does not know yet: it e-mailed a code to confirm it. */
    val verificationRequired: Boolean = false,
) {
    /**
     * The token is replaced so that logging a session never exposes it.
     */
    override fun toString(): String =
        "AuthSession(user=${user.name}, device=${device.id}, expiresAt=$expiresAt, " +
            "mustChangePassword=$mustChangePassword, token=(redacted))"
}
