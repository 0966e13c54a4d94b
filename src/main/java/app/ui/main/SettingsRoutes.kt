/*
 * Gathers the account, the shared language and theme state and a PIN view model, and hands them
 * with callbacks to the settings screen, which holds no state of its own. Choosing a theme updates
 * the shared state, stores the name in prefs and applies the night mode at once. The PIN switch
 * either turns the PIN off or opens a keypad dialog that closes when the new PIN is saved or
 * dismissed.
 */
package app.ui.main

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import app.auth.AppearancePrefs
import app.auth.AuthState
import app.auth.PinEvent
import app.auth.PinSetupViewModel
import app.auth.screens.lockScreen
import app.garage.ApiMapper
import app.scan2.settingsScreen
import app.ui.LanguageChoiceHandler
import net.mivalin.elmbridge.data.UpdateBook
import scan.SessionReader

/**
 * Entry of settings_home: the signed-in account ([authState]), language and theme (stored in
 * [prefs] and applied now and at the next start), the default reader, the crash log, and the ways
 * to Advanced, About and sign-out.
 */
@Composable
fun SettingsHomeRoute(
    nav: NavHostController,
    authState: AuthState,
    prefs: AppearancePrefs,
    onLanguageChange: (Any?) -> Unit,
    onAppearanceChange: (Any?) -> Unit,
    onSignOut: () -> Unit,
    language: MutableState<String>,
    appearance: MutableState<PinEvent>,
    book: UpdateBook,
    permissionState: MutableState<Any?>,
) {
    val account = authState.session.value
    // Remembered on prefs and language, so the same handler is passed to the screen across
    // recompositions.
    val onLanguage = remember(prefs, language) { LanguageChoiceHandler(prefs, language, 0) }
    val context = LocalContext.current
    // The PIN switch: off asks the server to forget the PIN; on sets a new one on the keypad.
    val pin: PinSetupViewModel = viewModel(key = "settings-pin") {
        PinSetupViewModel(ApiMapper.authApi(), SessionReader(context), authState)
    }
    // Whether the keypad dialog is open; it lives only in this composition.
    var settingPin by remember { mutableStateOf(false) }
    if (settingPin) {
        Dialog(onDismissRequest = { settingPin = false }) {
            // The trailing lambda only closes the dialog, as tapping outside it does.
            lockScreen(pin.state, false, pin::onDigit, pin::onDelete, pin::confirm, pin::onBiometric) { settingPin = false }
        }
        // Closes once the new PIN is saved.
        LaunchedEffect(pin.state.saved) { if (pin.state.saved) settingPin = false }
    }
    // Without a session, the name and email show empty and the PIN switch reads off, because
    // pinEnabled == true is false for null.
    settingsScreen(
        account?.user?.name.orEmpty(),
        account?.user?.email.orEmpty(),
        language.value,
        appearance.value,
        account?.pinEnabled == true,
        pin.state.error,
        onLanguage,
        { theme ->
            appearance.value = theme
            // The theme is stored by name; the night mode follows it: the system's, light or dark.
            prefs.prefs.edit().putString("theme", theme.name).apply()
            // Used as an argument, this when must cover every PinEvent value, so a new theme value
            // does not compile until it is mapped here.
            AppCompatDelegate.setDefaultNightMode(
                when (theme) {
                    PinEvent.System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    PinEvent.Light -> AppCompatDelegate.MODE_NIGHT_NO
                    PinEvent.Dark -> AppCompatDelegate.MODE_NIGHT_YES
                },
            )
            // The caller's callback runs last, after the theme has been stored and applied.
            onAppearanceChange(theme)
        },
        { on ->
            if (on) {
                // The view model is cleared before the dialog opens, so the keypad starts from a
                // reset state.
                pin.clear()
                settingPin = true
            } else {
                pin.turnOff()
            }
        },
        { nav.navigate("advanced") },
        { nav.navigate("settings_about") },
        onSignOut,
    )
}
