/*
 * Pass-through composables that give the auth screens the names and parameter orders the routes
 * use, each forwarding its arguments unchanged. The last property is delegated to
 * SessionSignals.listener, so reading or assigning it reads or replaces that single listener.
 */
package app.auth.screens

import androidx.compose.runtime.Composable
import app.auth.LoginState
import app.auth.PinSetupState
import app.auth.PinState
import app.auth.ResetState
import auth.SessionSignals

// The auth screens under the names and parameter names the route classes call them by.

@Composable
fun PinEntryScreen(
    state: PinState,
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit,
    onBiometric: (() -> Unit)?,
    onConfirm: () -> Unit,
) = pinEntryScreen(state, onDigit, onDelete, onBiometric, onConfirm)

/**
 * length goes last here, matching the last parameter of pinSetupScreen.
 */
@Composable
fun PinSetupScreen(
    state: PinSetupState,
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    length: Int,
) = pinSetupScreen(state, onDigit, onDelete, onBack, onConfirm, length)

@Composable
fun PasswordResetScreen(
    state: ResetState,
    onEmail: (String) -> Unit,
    onCode: (String) -> Unit,
    onPassword: (String) -> Unit,
    onConfirmation: (String) -> Unit,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
) = passwordResetScreen(state, onEmail, onCode, onPassword, onConfirmation, onConfirm, onBack)

/**
 * The sign-in screen is drawn by signInLocaleHost with the same six arguments in the same order.
 */
@Composable
fun CustomerAuthScreen(
    state: LoginState,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onRemember: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    onClose: () -> Unit,
) = signInLocaleHost(state, onEmail, onPassword, onRemember, onSubmit, onClose)

/** Where the app hears that the server ended the session (AppHttp's SessionSignals). */
var disposableEffectHolder: ((Boolean) -> Unit)? by SessionSignals::listener
