/*
 * Holds one snapshot of the password-reset form, and each edit replaces it with a copy.
 */
package app.auth

data class ResetState(
    val email: String = "",
    val code: String = "",
    val password: String = "",
    val confirmation: String = "",
    val busy: Boolean = false,
    val error: ResetError? = null,
    val retryAfterSeconds: Long = 0,
    val done: Boolean = false
)
