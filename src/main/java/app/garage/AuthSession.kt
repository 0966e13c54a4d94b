package app.garage

/** The signed-in session. */
data class AuthSession(
    val token: String,
    val user: UserSummary,
    val device: AppDevice,
    val expiresAt: String,
    val mustChangePassword: Boolean,
) {
    /**
     * The token is replaced so that logging a session never exposes it.
     */
    override fun toString(): String =
        "AuthSession(user=${user.name}, device=${device.id}, expiresAt=$expiresAt, " +
            "mustChangePassword=$mustChangePassword, token=(redacted))"
}
