/*
 * Keeps the password-reset form as Compose state and runs both reset steps through one
 * resetPassword call. Each field edit replaces one value and clears the error. submit checks the
 * fields locally and marks the form busy. It then maps the server's answer to the done flag or to
 * a ResetError, with a retry delay when rate limited.
 */
package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.AttemptsExceeded
import app.garage.AuthApi
import app.garage.CodeExpired
import app.garage.ErrResult
import app.garage.NetworkFailure
import app.garage.RateLimited
import app.garage.Success
import app.garage.ValidationFailed
import app.garage.WrongCode
import kotlinx.coroutines.launch

class ResetPasswordViewModel(private val api: AuthApi) : ViewModel() {
    private val form = mutableStateOf(ResetState())
    fun getState() = form.value

    /** The current form, as the screens read it. */
    val state: ResetState
        @JvmName("currentState") get() = form.value

    fun setState(value: ResetState) {
        form.value = value
    }

    fun onEmail(value: String) = setState(getState().copy(email = value, error = null))

    fun onCode(value: String) = setState(getState().copy(code = value, error = null))

    fun onPassword(value: String) = setState(getState().copy(password = value, error = null))

    fun onConfirmation(value: String) = setState(getState().copy(confirmation = value, error = null))

    /**
     * With only the e-mail filled in, asks the server to e-mail a code; with the code and the new
     * password twice, sets the new password.
     */
    fun submit() {
        val current = getState()
        if (current.busy || current.done) return
        val askCode = current.code.isBlank() && current.password.isEmpty() && current.confirmation.isEmpty()
        val error = when {
            current.email.isBlank() -> ResetError.Missing
            askCode -> null
            current.code.isBlank() || current.password.isEmpty() || current.confirmation.isEmpty() -> ResetError.Missing
            current.password != current.confirmation -> ResetError.Mismatch
            // Example: "pass123" typed twice is seven characters, so it gives TooShort.
            current.password.length < MIN_PASSWORD -> ResetError.TooShort
            else -> null
        }
        if (error != null) {
            setState(current.copy(error = error))
            return
        }
        // busy is set before launching, so a second submit stops at the guard above until the
        // answer arrives.
        setState(current.copy(busy = true, error = null))
        viewModelScope.launch {
            // The request sends the fields as they were at submit time, not edits made while it
            // runs.
            val result = api.resetPassword(current.email, current.code, current.password)
            // A code request never sets done, so the form stays open for the code.
            setState(
                when (result) {
                    is Success -> getState().copy(busy = false, done = !askCode)
                    is ErrResult -> {
                        // A ValidationFailed that names the password field shows TooShort. Other
                        // validation errors count as Invalid.
                        val failure = result.error
                        // Any error other than RateLimited sets retryAfterSeconds back to 0.
                        getState().copy(
                            busy = false,
                            error = when (failure) {
                                is RateLimited -> ResetError.Locked
                                NetworkFailure -> ResetError.Network
                                WrongCode, CodeExpired, AttemptsExceeded -> ResetError.Invalid
                                is ValidationFailed -> if (failure.errors.containsKey("password")) ResetError.TooShort
                                    else ResetError.Invalid
                                else -> ResetError.Invalid
                            },
                            retryAfterSeconds = (failure as? RateLimited)?.retryAfterSeconds ?: 0L,
                        )
                    }
                }
            )
        }
    }

    private companion object {
        /** The shortest new password the form sends. */
        const val MIN_PASSWORD = 8
    }
}
