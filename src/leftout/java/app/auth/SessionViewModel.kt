package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.garage.AuthApi

class SessionViewModel(
    private val api: AuthApi,
    private val tokenStore: ConnectionType,
    private val deviceIdentity: DeviceInfo,
    private val gate: SignOutGate
) : ViewModel() {
    private val state = mutableStateOf(
        PinState(
            pinLength = (tokenStore.read()?.pinLength ?: 4).coerceIn(4, 6)
        )
    )

    fun getState() = state.value
    fun setState(value: PinState) {
        state.value = value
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
}
