package app.auth

import androidx.compose.runtime.mutableStateOf

class SignOutGate(initialAccount: AccountSession?) {
    val account = mutableStateOf(initialAccount)
    /**
     * An account with a PIN starts inactive; an account without one is active at once.
     */
    val active = mutableStateOf(initialAccount != null && !initialAccount.hasPin)
    val busy = mutableStateOf(false)
    val status = mutableStateOf(InputMode.None)

    /**
     * Tokens are cleared before the account is dropped. Force selects Disabled, otherwise Revoked.
     */
    fun signOut(tokens: ConnectionType, force: Boolean) {
        tokens.clear()
        account.value = null
        active.value = false
        busy.value = true
        status.value = if (force) {
            InputMode.Disabled
        } else {
            InputMode.Revoked
        }
    }

    fun setBusy(value: Boolean) {
        busy.value = value
    }

    fun setAccount(value: AccountSession?) {
        account.value = value
    }

    fun setActive(value: Boolean) {
        active.value = value
    }

    // The same states under the names the auth flow reads them by.
    val session get() = account

    val pinUnlocked get() = active

    /** Raised by a sign-out: the stored session no longer opens the app. */
    val signInRequired get() = busy

    val event get() = status

    fun update(value: AccountSession?) {
        account.value = value
    }
}
