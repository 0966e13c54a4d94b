/*
 * Renders a scrolling settings screen with profile details, language and theme radio rows, an
 * optional block for the last crash, a default-reader picker, a PIN switch, and rows for advanced,
 * about and sign-out. Language, theme, PIN and navigation are hoisted: the screen shows the values
 * it is given and reports taps through callbacks. The default reader and the crash text are read
 * from local storage instead, and a version counter used as a remember key forces them to be read
 * again after this screen changes either one.
 */
package app.scan2

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.PinError
import app.auth.PinEvent
import app.auth.screens.pinErrorMessage
import app.brand.brandImage
import app.brand.BrandKind
import app.ui.theme.Dimens
import app.ui.theme.MutedText
import app.scan.ReaderChoice
import app.scan.ScanPrefs
import app.ui2.SettingsButtonContent
import app.ui2.SettingsButtonLabel
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.clearLastCrash
import net.mivalin.elmbridge.data.lastCrashText

/**
 * One selectable row. The whole row and the radio button both run onClick, so a tap on the label
 * or on the button selects it, and the row is at least Dimens.minTouchTarget tall.
 */
@Composable
fun settingsOption(title: String, selected: Boolean, tag: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.minTouchTarget)
            .testTag(tag)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(title, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Holds no state for language, theme or PIN. A tap only calls onLanguage, onTheme or onPin, and
 * the selection changes on screen once the caller passes the new value back.
 */
@Composable
internal fun settingsScreen(
    name: String,
    email: String,
    language: String,
    theme: PinEvent,
    pinEnabled: Boolean,
    pinError: PinError?,
    onLanguage: (String) -> Unit,
    onTheme: (PinEvent) -> Unit,
    onPin: (Boolean) -> Unit,
    onAdvanced: () -> Unit,
    onAbout: () -> Unit,
    onSignOut: () -> Unit,
) {
    val context = LocalContext.current
    // Created once and kept across recompositions, so every read and write below goes through the
    // same ScanPrefs.
    val prefs = remember { ScanPrefs(context) }
    // The key is the constant true, so the reader list is built once and is not refreshed while
    // the screen stays composed.
    val pairedOrKnown = remember(true) { pairedOrKnownReaders() }
    var showReaders by remember { mutableStateOf(false) }
    // Bumped to re-read the default reader and the last crash text.
    var version by remember { mutableIntStateOf(0) }
    // Loaded again each time version changes. For example, saving a default in the chooser moves
    // version from 0 to 1, and this row then shows the new choice.
    val defaultChoice = remember(version) { prefs.loadDefaultChoice() }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(stringResource(R.string.settings_profile), style = MaterialTheme.typography.titleLarge)
        // A name that is empty or only whitespace shows the signed-out label instead.
        Text(name.ifBlank { stringResource(R.string.signed_out_name) }, style = MaterialTheme.typography.bodyLarge)
        // The email line is left out entirely when it is blank.
        if (email.isNotBlank()) MutedText(email, Modifier.testTag("profile-email").padding(bottom = 8.dp))
        Text(stringResource(R.string.settings_language), Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleMedium)
        // Selection is an exact string match, so a language other than "en" or "ar" leaves both
        // rows unselected.
        settingsOption(stringResource(R.string.settings_language_en), language == "en", "lang-en") { onLanguage("en") }
        settingsOption(stringResource(R.string.settings_language_ar), language == "ar", "lang-ar") { onLanguage("ar") }
        Text(stringResource(R.string.settings_theme), Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleMedium)
        // Only the three listed PinEvent values can show as selected here.
        settingsOption(stringResource(R.string.settings_theme_system), theme == PinEvent.System, "theme-system") { onTheme(PinEvent.System) }
        settingsOption(stringResource(R.string.settings_theme_light), theme == PinEvent.Light, "theme-light") { onTheme(PinEvent.Light) }
        settingsOption(stringResource(R.string.settings_theme_dark), theme == PinEvent.Dark, "theme-dark") { onTheme(PinEvent.Dark) }
        // run keeps lastCrashTxt local to the diagnostics block.
        run {
            // Keyed on version so the file under filesDir is read again after Clear. Without the
            // key, the old text would stay cached.
            val lastCrashTxt = remember(version) { lastCrashText(context.filesDir) }
            // A null or blank crash text hides the whole diagnostics section, including both
            // buttons.
            if (lastCrashTxt != null && lastCrashTxt.isNotBlank()) {
                Text(stringResource(R.string.settings_diagnostics), Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.settings_last_crash_hint), style = MaterialTheme.typography.bodySmall)
                // Only the first 600 characters are displayed, while Share sends the full text.
                Text(lastCrashTxt.take(600), style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Sends the crash text as text/plain through the system chooser, with no title
                    // on the chooser.
                    OutlinedButton(
                        onClick = {
                            val send = Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, lastCrashTxt)
                            context.startActivity(Intent.createChooser(send, null))
                        },
                        modifier = Modifier.heightIn(min = Dimens.minTouchTarget).testTag("crash-share"),
                    ) {
                        SettingsButtonLabel(SettingsButtonContent.SHARE_CRASH)
                    }
                    // Deletes the stored crash and then bumps version. The remembered text is read
                    // again as null or blank, which hides this section.
                    TextButton(
                        onClick = {
                            clearLastCrash(context.filesDir)
                            version++
                        },
                        modifier = Modifier.heightIn(min = Dimens.minTouchTarget).testTag("crash-clear"),
                    ) {
                        SettingsButtonLabel(SettingsButtonContent.CLEAR_CRASH)
                    }
                }
            }
        }
        // Tapping the row only opens the chooser. Nothing is saved until a choice is made in it.
        defaultReaderRow(defaultChoice) { showReaders = true }
        if (showReaders) {
            // The last used reader first, then the paired or known ones.
            val readers = ArrayList<ReaderChoice>()
            // Read on every recomposition while the chooser is open, because it is not remembered.
            val current = prefs.loadChoice()
            if (current != null) addReader(readers, current)
            for (reader in pairedOrKnown) addReader(readers, reader)
            // The callbacks are, in order: save a default, clear the default, and dismiss. All
            // three close the chooser. Save and clear also bump version so the default-reader row
            // reloads.
            showReaderChooser(
                readers,
                { cfg ->
                    prefs.saveDefaultChoice(cfg)
                    version++
                    showReaders = false
                },
                {
                    // After clearing, loadDefaultChoice is read again on the next recomposition
                    // and gives the row its new value.
                    prefs.clearDefaultChoice()
                    version++
                    showReaders = false
                },
                { showReaders = false },
            )
        }
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.minTouchTarget)
                .testTag("settings-pin"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.settings_pin), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            // The switch shows pinEnabled only. Toggling it calls onPin, and it stays as it was
            // until the caller passes a changed value.
            Switch(pinEnabled, onPin)
        }
        // Shown under the switch only while pinError is non-null. Its text comes from
        // pinErrorMessage.
        pinError?.let { Text(pinErrorMessage(it), color = MaterialTheme.colorScheme.error) }
        // Padding comes after clickable, so the vertical padding is inside the tappable area.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.minTouchTarget)
                .testTag("settings-advanced")
                .clickable(onClick = onAdvanced)
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.settings_advanced), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            // No content description is given because the row's text already labels the action.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.minTouchTarget)
                .testTag("settings-about")
                .clickable(onClick = onAbout),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The brand lockup has a fixed width of 120dp, and the label takes the remaining
            // width.
            brandImage(Modifier.width(120.dp), BrandKind.Lockup)
            Text(
                stringResource(R.string.settings_about),
                Modifier.padding(start = 12.dp).weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Sign-out is left entirely to the caller. This screen clears nothing itself.
        Button(
            onClick = onSignOut,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .height(Dimens.buttonHeight)
                .testTag("sign-out"),
        ) {
            SettingsButtonLabel(SettingsButtonContent.SIGN_OUT)
        }
    }
}
