/*
 * Four enums, one for each auth flow (sign-in, PIN set-up, PIN unlock, password reset), each
 * naming the ways that flow can fail. Network appears in all four.
 */
package app.auth.state

/** Why a sign-in did not go through; the sign-in screen shows one text for each. */
enum class SignInError {
    Missing,
    Credentials,
    Locked,
    Network,
    Revoked,
    Disabled,
    WrongCode,
}

/** Why a PIN could not be set (lock offer, PIN set-up). */
enum class ErrorKind {
    Format,
    Network,
    Rejected,
}

/** Why a PIN did not unlock the app. */
enum class PinError {
    Wrong,
    RateLimited,
    Network,
    Locked,
}

/** Why a password reset did not go through. */
enum class ResetError {
    Missing,
    Mismatch,
    TooShort,
    Invalid,
    Locked,
    Network,
}
