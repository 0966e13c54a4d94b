/*
 * Ends the session on the server and then, in every case but cancellation, clears the local store
 * and the gate before raising signedOut.
 */
package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.AuthApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Sign-out: the server ends this session, and the phone forgets it whatever the server says. */
class SignOutViewModel(
    val api: AuthApi,
    val cache: ConnectionType,
    val account: SignOutGate,
) : ViewModel() {
    val signedOut = mutableStateOf(false)

    fun signOut() {
        viewModelScope.launch {
            // Only cancellation stops it; any remote failure still clears the phone.
            try {
                api.logout()
            } catch (e: CancellationException) {
                throw e
            } catch (ignored: Exception) {
            }
            // Local state is reset after the remote call. signedOut is raised last, so an observer
            // sees the cleared gate.
            cache.clear()
            account.setAccount(null)
            account.setActive(false)
            account.setBusy(true)
            signedOut.value = true
        }
    }
}
