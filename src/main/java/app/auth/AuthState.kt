/*
 * Holds the auth flow's shared types: device facts, how a session ended, the immutable PIN and
 * sign-in form states, and the screen the flow starts on. The typealiases only give existing
 * classes other names, so each pair is one type and the names are interchangeable. Forms are
 * replaced whole through copy, as SignInViewModel does, and their derived getters are recomputed
 * on every read.
 */
package app.auth

/** What the session view models know of this phone. DeviceIdentity is the one the app builds. */
interface DeviceInfo {
    val deviceId: String
    val deviceModel: String
}

/** How the last session ended: None while signed in, or why the server ended it. */
enum class InputMode {
    /**
     * None is also the value the gate is reset to once a Revoked or Disabled end, or a new
     * sign-in, has been handled.
     */
    None,
    Disabled,
    Revoked,
}

typealias PinError = app.auth.state.ErrorKind

typealias ResetError = app.auth.state.ResetError

/** The sign-in gate under the name the auth flow holds it by. */
typealias AuthState = SignOutGate

typealias CredentialChecker = DeviceInfo

/** The PIN unlock view model under the names the PIN screen and the auth flow use. */
typealias PinViewModel = SessionViewModel

typealias SettingsViewModel = SessionViewModel

/** The sign-in view model under the names the route classes use. */
typealias CustomerFlow = SignInViewModel

typealias SyncState = SignInViewModel

/** The sign-out view model under the name ViewModelFactory4 builds it by. */
typealias VehicleFlow = SignOutViewModel

/**
 * The PIN unlock form: the digits typed so far ([pin]) out of [pinLength], the last refusal
 * ([error]), how many wrong PINs in a row ([attempts]) and, once the server voids the PIN,
 * [pinLocked].
 */
data class PinState(
    val pinLength: Int = 4,
    val pin: String = "",
    val busy: Boolean = false,
    val error: app.auth.state.PinError? = null,
    val attempts: Int = 0,
    val retryAfter: Long = 0,
    val restored: Boolean = false,
    val pinLocked: Boolean = false,
) {
    /**
     * length, status and pinError are read-only alternative names for pinLength and error.
     */
    val length: Int get() = pinLength

    val status: app.auth.state.PinError? get() = error

    val pinError: app.auth.state.PinError? get() = error

    /**
     * Example: 3 wrong PINs leave 2. Past 5 the count stays at 0 rather than going negative.
     */
    val attemptsLeft: Int get() = (MAX_PIN_ATTEMPTS - attempts).coerceAtLeast(0)
}

/** Wrong PINs in a row before the server voids the PIN and a password is needed. */
const val MAX_PIN_ATTEMPTS = 5

/**
 * The sign-in form. [codeRequired] switches it to the e-mailed code; [flagged] is raised once a
 * sign-in went through, with [offerLock] when this phone has no PIN yet.
 */
data class LoginState(
    val email: String = "",
    val password: String = "",
    val keepSignedIn: Boolean = false,
    val busy: Boolean = false,
    val error: app.auth.state.SignInError? = null,
    val retryAfter: Long = 0,
    val updated: Boolean = false,
    val flagged: Boolean = false,
    val offerLock: Boolean = false,
    val codeRequired: Boolean = false,
    val code: String = "",
    val attempts: Int = 0,
    /** Whether the password is shown in clear; the eye button flips it. */
    val passwordVisible: Boolean = false,
) {
    /**
     * done is the same flag as flagged under another name.
     */
    val done: Boolean get() = flagged

    /**
     * Example: 4 attempts leave 1, and a count above 5 still reports 0.
     */
    val codeAttemptsLeft: Int get() = (MAX_CODE_ATTEMPTS - attempts).coerceAtLeast(0)
}

/** Wrong e-mailed codes before the sign-in starts over. */
const val MAX_CODE_ATTEMPTS = 5

/** Where the auth flow starts: signed out, locked by the PIN, or in the app. */
enum class AuthScreen {
    SignIn,
    Pin,
    Main,
}
