/*
 * Lists the settings buttons, each holding the string resource of its label, and renders one
 * entry's label as text inside a button's row scope.
 */
package app.ui2

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.mivalin.elmbridge.R

internal enum class SettingsButtonContent(@param:StringRes val content: Int) {
    CHECK_UPDATE(R.string.settings_check_update),
    CLEAR_READER(R.string.set_reader_clear),
    CLEAR_CRASH(R.string.settings_clear_crash),
    SIGN_OUT(R.string.sign_out),
    SHARE_CRASH(R.string.settings_share_crash),
}

/** Label text shown inside a settings button. */
@Composable
internal fun RowScope.SettingsButtonLabel(content: SettingsButtonContent) {
    // stringResource resolves the id during composition, so the label follows the current locale.
    Text(stringResource(content.content))
}
