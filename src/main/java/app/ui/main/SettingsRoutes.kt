package app.ui.main

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import app.auth.AppearancePrefs
import app.auth.AuthState
import app.auth.PinEvent
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.UpdateBook

/**
 * Entry of settings_home, with what the settings screen works with: the signed-in account
 * ([authState]), language and theme (stored in [prefs]; [onLanguageChange], [onAppearanceChange]),
 * [onSignOut], and the update feed ([book]). The settings screen takes this place.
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
    RoutePlaceholder("settings") {
        Button(onClick = onSignOut, modifier = Modifier.testTag("sign-out")) {
            Text(stringResource(R.string.sign_out))
        }
    }
}

/** Entry of settings_about (about and update check). The about screen takes this place. */
@Composable
fun SettingsAboutRoute(nav: NavHostController, book: UpdateBook) {
    RoutePlaceholder("settings_about")
}
