/*
 * Drives the sign-in form as one LoginState held in Compose state, so each setState replaces it
 * whole and redraws the screen. submit either checks the password or, once a code is required,
 * hands over to verify. Both run their calls in viewModelScope and end in signedIn or failed.
 * signedIn copies the stored session into the gate, and onEvent turns a server-ended session back
 * into the form.
 */
package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.auth.state.SignInError
import app.garage.AccountDisabled
import app.garage.ApiError
import app.garage.AttemptsExceeded
import app.garage.AuthApi
import app.garage.CodeExpired
import app.garage.DeviceRevoked
import app.garage.ErrResult
import app.garage.NetworkFailure
import app.garage.RateLimited
import app.garage.Success
import app.garage.WrongCode
import kotlinx.coroutines.launch

/**
 * The password sign-in, and the e-mailed code the server asks for on a phone it does not know yet
 * (five tries). A sign-in that goes through opens the gate and raises [LoginState.flagged].
 */
class SignInViewModel(
    val api: AuthApi,
    val store: ConnectionType,
    private val device: DeviceInfo,
    private val gate: SignOutGate,
) : ViewModel() {
    private val form = mutableStateOf(LoginState())

    val state: LoginState get() = form.value

    fun setState(value: LoginState) {
        form.value = value
    }

    fun onEmail(value: String) = setState(state.copy(email = value, error = null))

    fun onPassword(value: String) = setState(state.copy(password = value, error = null))

    fun onRemember(value: Boolean) = setState(state.copy(keepSignedIn = value))

    fun onCode(value: String) = setState(state.copy(code = value, error = null))

    fun submit() {
        val current = state
        // The busy guard drops a second tap while a request is running. A submit during the code
        // stage goes to verify before the password check.
        if (current.busy) return
        if (current.codeRequired) return verify(current)
        // The email is checked for blank but the password only for empty, so a password of spaces
        // is sent.
        if (current.email.isBlank() || current.password.isEmpty()) {
            setState(current.copy(error = SignInError.Missing))
            return
        }
        setState(current.copy(busy = true, error = null, updated = false))
        viewModelScope.launch {
            // The request uses the snapshot taken at submit, so edits made while busy are not
            // sent.
            val result = api.login(
                current.email, current.password, device.deviceId, device.deviceModel, current.keepSignedIn,
            )
            when (result) {
                // A phone the server does not know yet: its session waits for the e-mailed code.
                is Success -> if (result.value.verificationRequired) {
                    // Dropping the stored session means read() finds none until the code is
                    // confirmed.
                    store.clear()
                    setState(state.copy(busy = false, codeRequired = true, code = "", attempts = 0))
                } else {
                    signedIn()
                }
                is ErrResult -> failed(result.error, password = "")
            }
        }
    }

    /** The code check; a wrong code counts, and the fifth, an expired code or a void one ends it. */
    private fun verify(current: LoginState) {
        if (current.code.isBlank()) {
            setState(current.copy(error = SignInError.Missing))
            return
        }
        setState(current.copy(busy = true, error = null))
        viewModelScope.launch {
            when (val result = api.verifyCode(current.email, current.code)) {
                // The device is trusted now: the session comes with the sign-in.
                is Success -> when (val login = api.login(
                    current.email, current.password, device.deviceId, device.deviceModel, current.keepSignedIn,
                )) {
                    is Success -> signedIn()
                    is ErrResult -> failed(login.error, password = "")
                }
                is ErrResult -> {
                    val error = result.error
                    // Only WrongCode counts. Example: 4 attempts plus a wrong code gives 5, which
                    // reaches MAX_CODE_ATTEMPTS and restarts the sign-in.
                    val attempts = if (error == WrongCode) current.attempts + 1 else current.attempts
                    if (error == CodeExpired || error == AttemptsExceeded || attempts >= MAX_CODE_ATTEMPTS) {
                        // Back to the password: a new sign-in sends a new code.
                        setState(LoginState(email = current.email, keepSignedIn = current.keepSignedIn,
                            error = SignInError.Credentials))
                    } else {
                        // failed maps the error first. The next setState reads that state and only
                        // overrides the message when the code was wrong.
                        failed(error, password = current.password)
                        setState(state.copy(code = "", attempts = attempts,
                            error = if (error == WrongCode) SignInError.WrongCode else state.error))
                    }
                }
            }
        }
    }

    /**
     * RateLimited carries a wait time and is matched by type; the other errors are single objects
     * matched by equality. retryAfter is 0 unless the error is RateLimited, and busy is always
     * cleared.
     */
    private fun failed(error: ApiError, password: String) {
        setState(
            state.copy(
                busy = false,
                password = password,
                error = when (error) {
                    is RateLimited -> SignInError.Locked
                    NetworkFailure -> SignInError.Network
                    DeviceRevoked -> SignInError.Revoked
                    AccountDisabled -> SignInError.Disabled
                    else -> SignInError.Credentials
                },
                retryAfter = (error as? RateLimited)?.retryAfterSeconds ?: 0L,
            )
        )
    }

    /** The session AppHttp stored opens the gate; a phone without a PIN is offered one. */
    private fun signedIn() {
        // A null session gives offerLock true, since hasPin != true also holds for null.
        val session = store.read()
        gate.account.value = session
        gate.active.value = true
        gate.busy.value = false
        gate.status.value = InputMode.None
        setState(LoginState(email = state.email, flagged = true, offerLock = session?.hasPin != true))
    }

    /**
     * The server ended the session ([InputMode.Revoked], [InputMode.Disabled]): the form says why
     * and the app goes back to it.
     */
    fun onEvent(event: InputMode, nav: NavController) {
        if (event == InputMode.None) return
        setState(LoginState(error = if (event == InputMode.Disabled) SignInError.Disabled else SignInError.Revoked))
        // Resetting the status marks the event as handled, so the gate no longer reports the end.
        gate.status.value = InputMode.None
        if (nav.currentDestination?.route != "sign_in") {
            // popUpTo the graph, inclusive, empties the back stack, so Back cannot return to a
            // signed-in screen.
            nav.navigate("sign_in") { popUpTo(nav.graph.id) { inclusive = true } }
        }
    }
}
