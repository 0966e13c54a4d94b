package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.biometric.BiometricHelper
import app.garage.AccountDisabled
import app.garage.AuthApi
import app.garage.DeviceRevoked
import app.garage.ErrResult
import app.garage.NetworkFailure
import app.garage.PinInvalid
import app.garage.PinNotSet
import app.garage.RateLimited
import app.garage.Success
import app.auth.state.PinError as UnlockError
import kotlinx.coroutines.launch

class SessionViewModel(
    private val api: AuthApi,
    private val tokenStore: ConnectionType,
    private val deviceIdentity: DeviceInfo,
    private val gate: SignOutGate
) : ViewModel() {
    private val form = mutableStateOf(
        PinState(
            pinLength = (tokenStore.read()?.pinLength ?: 4).coerceIn(4, 6)
        )
    )

    fun getState() = form.value

    private var accountDisabled = false

    /** The current form, as the screens read it. */
    val state: PinState
        @JvmName("currentState") get() = form.value

    fun setState(value: PinState) {
        form.value = value
    }

    fun restoreSession() {
        val current = getState()
        // Once the state is restored, the gate is left untouched.
        if (current.restored) return

        // With no stored session, nothing changes.
        tokenStore.read()?.let { session ->
            gate.account.value = session
            gate.active.value = true
            gate.busy.value = false
            // The error and attempt counter reset.
            setState(getState().copy(error = null, attempts = 0))
        }
    }

    // ---- the PIN pad -------------------------------------------------------------------------

    @JvmField
    val signOutGate: SignOutGate = gate

    val account get() = gate.account

    /** Typing the last digit sends the PIN. */
    fun onDigit(digit: Char) {
        val current = getState()
        if (current.busy || current.pinLocked || digit !in '0'..'9' || current.pin.length >= current.pinLength) return
        val next = current.pin + digit
        setState(current.copy(pin = next, error = null))
        if (next.length == current.pinLength) unlockWithPin(next)
    }

    fun onDelete() {
        val current = getState()
        if (!current.busy && current.pin.isNotEmpty()) setState(current.copy(pin = current.pin.dropLast(1)))
    }

    /** The server checks the PIN against this device and hands back a fresh session. */
    private fun unlockWithPin(pin: String) {
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            when (val result = api.unlockWithPin(pin, deviceIdentity.deviceId)) {
                is Success -> {
                    restoreSession()
                    setState(getState().copy(pin = "", busy = false, restored = true))
                }
                is ErrResult -> {
                    val error = result.error
                    accountDisabled = error == AccountDisabled
                    val current = getState()
                    val attempts = if (error is PinInvalid) current.attempts + 1 else current.attempts
                    // A revoked or unset PIN, or a disabled account, needs the password.
                    val kind = when (error) {
                        is RateLimited -> UnlockError.RateLimited
                        NetworkFailure -> UnlockError.Network
                        DeviceRevoked, PinNotSet, AccountDisabled -> UnlockError.Locked
                        else -> UnlockError.Wrong
                    }
                    setState(
                        current.copy(
                            pin = "", busy = false, attempts = attempts, error = kind,
                            retryAfter = (error as? RateLimited)?.retryAfterSeconds ?: 0L,
                            pinLocked = kind == UnlockError.Locked,
                        )
                    )
                }
            }
        }
    }

    /** Unlocks without the server, as a passed biometric check does. */
    fun unlock() = restoreSession()

    fun startBiometric(host: BiometricHelper, activity: FragmentActivity?) = host.authenticate(activity, this)

    /** "Use password instead": the sign-in form starts afresh and the PIN screen goes. */
    fun confirm(signIn: SignInViewModel, nav: NavController) {
        signIn.setState(LoginState())
        nav.navigate("sign_in") { popUpTo("pin") { inclusive = true } }
    }

    fun handlePinLocked(nav: NavController) {
        if (getState().pinLocked) nav.navigate("sign_in") { popUpTo("pin") { inclusive = true } }
    }

    /** A PIN the server voided ends the stored session, so the next start asks for the password. */
    fun handlePinError(nav: NavController) {
        if (getState().pinError == UnlockError.Locked) signOut(gate, accountDisabled)
    }

    /** The server ended the session: [force] for a disabled account, else a revoked device. */
    fun signOut(gate: SignOutGate, force: Boolean) = gate.signOut(tokenStore, force)
}
