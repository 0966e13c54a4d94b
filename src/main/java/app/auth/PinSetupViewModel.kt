/*
 * Holds the PIN setup form as Compose state and drives it from keypad calls. Digits are appended
 * and deleted, then confirm sends them through loginWithPin. On success the stored session is
 * marked as having a PIN of that length, with biometrics if chosen, and the SignOutGate gets the
 * updated account and turns active. turnOff asks the server to delete the PIN and clears both
 * flags.
 */
package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.AuthApi
import app.garage.ErrResult
import app.garage.NetworkFailure
import app.garage.Success
import kotlinx.coroutines.launch

class PinSetupViewModel(
    private val api: AuthApi,
    private val tokenStore: ConnectionType,
    private val gate: SignOutGate
) : ViewModel() {
    /**
     * Fixed at true, so up to six digits are taken and a PIN is only sent by confirm.
     */
    private val longPin = true
    private val form = mutableStateOf(PinSetupState())
    fun getState() = form.value

    /** The current form, as the screens read it. */
    val state: PinSetupState
        @JvmName("currentState") get() = form.value

    fun setState(value: PinSetupState) {
        form.value = value
    }

    fun clear() = setState(PinSetupState())

    fun appendDigit(digit: Char) {
        val current = getState()
        val max = if (longPin) {
            6
        } else {
            4
        }
        // Non-digits, typing during a request and typing after a saved PIN are ignored. A new
        // digit also clears any shown error.
        if (digit in '0'..'9' && !current.busy && !current.saved && current.digits.length < max) {
            val next = current.digits + digit
            setState(current.copy(digits = next, error = null))
            if (!longPin && next.length == 4) {
                submit(next)
            }
        }
    }

    fun deleteLast() {
        val current = getState()
        if (current.busy) return

        if (current.digits.isEmpty()) return

        setState(current.copy(digits = current.digits.dropLast(1)))
    }

    fun submit(pin: String) {
        val valid = if (longPin) {
            // Example: "1234" and "123456" pass, while "123" or "12a4" set PinError.Format without
            // a request.
            pin.length in 4..6 && pin.all { it in '0'..'9' }
        } else {
            app.auth.PinSetupViewModel.Companion.PIN_PATTERN.matches(pin)
        }
        if (!valid) {
            setState(getState().copy(error = PinError.Format))
            return
        }
        // Read before launching, so toggling biometrics while the request runs does not change
        // what gets saved.
        val biometric = getState().useBiometric
        viewModelScope.launch {
            setState(getState().copy(busy = true, error = null))
            // Both outcomes clear the digits and busy. A NetworkFailure shows PinError.Network and
            // any other error shows PinError.Rejected.
            when (val result = this@PinSetupViewModel.api.loginWithPin(pin)) {
                is Success -> {
                    // With no stored session nothing is saved and the gate is untouched, yet the
                    // form still shows saved. An earlier biometric opt-in stays on even if this
                    // form leaves it off.
                    tokenStore.read()?.let { saved ->
                        val updated = saved.copy(
                            hasPin = true,
                            biometricEnabled = biometric || saved.biometricEnabled,
                            pinLength = pin.length
                        )
                        tokenStore.save(updated)
                        // persist is called, in addition to save, only when biometrics were
                        // chosen.
                        if (biometric) {
                            tokenStore.persist(updated)
                        }
                        gate.account.value = updated
                        gate.active.value = true
                    }
                    this@PinSetupViewModel.setState(getState().copy(digits = "", busy = false, saved = true))
                }
                is ErrResult -> this@PinSetupViewModel.setState(
                    getState().copy(
                        digits = "",
                        busy = false,
                        error = if (result.error is NetworkFailure) {
                            PinError.Network
                        } else {
                            PinError.Rejected
                        }
                    )
                )
            }
        }
    }

    private companion object {
        val PIN_PATTERN = Regex("^[0-9]{4}$")
    }

    // The lock offer's keypad calls these.
    fun onDigit(digit: Char) = appendDigit(digit)

    fun onDelete() = deleteLast()

    fun confirm() = submit(getState().digits)

    fun onBiometric(enabled: Boolean) = setState(getState().copy(useBiometric = enabled))

    /** Turns the PIN off (settings): the server forgets it, then this phone's session says so. */
    fun turnOff() {
        viewModelScope.launch {
            val result = api.deletePin()
            // Refused or unanswered: the PIN stays on and the form shows why.
            if (result is ErrResult) {
                setState(getState().copy(error = if (result.error is NetworkFailure) PinError.Network else PinError.Rejected))
                return@launch
            }
            // With no stored session nothing is written, but the form still starts over.
            tokenStore.read()?.let { saved ->
                val updated = saved.copy(hasPin = false, biometricEnabled = false)
                tokenStore.save(updated)
                // Unlike submit, this changes only the gate's account and leaves its active flag
                // as it was.
                gate.update(updated)
            }
            setState(PinSetupState())
        }
    }
}
