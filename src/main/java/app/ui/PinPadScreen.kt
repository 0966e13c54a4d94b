/*
 * Shows the PIN entry screen for a navigation entry and forwards digits, deletes and confirm to
 * SettingsViewModel. Biometrics are offered only when both the account and the constructor flag
 * allow them. Two effects react to the lock and error flags by passing navController to the view
 * model's handlers.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.actions.Actions
import app.auth.PinStatusState
import app.auth.SessionViewModel
import app.auth.SettingsViewModel
import app.auth.SyncState
import app.auth.screens.PinEntryScreen
import app.host.BiometricHost

class PinPadScreen(
    private val sessionViewModel: SessionViewModel,
    private val biometricAvailable: Boolean,
    private val formViewModel: SettingsViewModel,
    private val biometricHost: BiometricHost,
    private val navActions: Actions,
    private val syncState: SyncState,
    private val navController: NavController
) {
    @Composable
    fun show(entry: NavBackStackEntry) {
        val status = sessionViewModel.account.value
        // A null account counts as no biometric support, which makes the onBiometric callback
        // null.
        val biometric = status?.biometricAvailable == true && biometricAvailable
        val formState = formViewModel.state
        PinEntryScreen(
            state = formState,
            onDigit = formViewModel::onDigit,
            onDelete = formViewModel::onDelete,
            onBiometric = if (biometric) {
                { formViewModel.startBiometric(biometricHost, navActions) }
            } else null,
            onConfirm = { formViewModel.confirm(syncState, navController) }
        )
        // Each effect runs once on first composition and again whenever its key changes. The
        // handlers must therefore cope with the initial flag value as well.
        LaunchedEffect(formViewModel.state.pinLocked) {
            formViewModel.handlePinLocked(navController)
        }
        LaunchedEffect(formViewModel.state.pinError) {
            formViewModel.handlePinError(navController)
        }
    }
}
