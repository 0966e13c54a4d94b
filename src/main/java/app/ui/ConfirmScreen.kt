/*
 * Renders the lock screen for a navigation entry and wires PIN input to PinSetupViewModel. It pops
 * the back stack when the user picks the no-account action or once the view model reports its
 * state as saved.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.auth.PinSetupViewModel
import app.auth.screens.lockScreen

class ConfirmScreen(
    private val loginVm: PinSetupViewModel,
    private val codeSent: Boolean,
    private val syncState: NavController
) {
    @Composable
    fun show(entry: NavBackStackEntry) {
        val state = loginVm.state
        var onDigit = loginVm::onDigit
        var onDelete = loginVm::onDelete
        var onConfirm = loginVm::confirm
        var onBiometric = loginVm::onBiometric
        var onNoAccount: () -> Unit = { syncState.popBackStack() }
        lockScreen(state, codeSent, onDigit, onDelete, onConfirm, onBiometric, onNoAccount)
        // The effect is keyed on saved, so it restarts each time that value changes. It pops only
        // when saved is exactly true, not when it is false or null.
        LaunchedEffect(loginVm.state.saved) {
            if (loginVm.state.saved == true) syncState.popBackStack()
        }
    }
}
