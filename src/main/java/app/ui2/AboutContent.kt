/*
 * Renders the About screen as one scrolling column: brand image, version and build rows, a
 * selectable app id, a privacy note, link rows, then update status and a check button. Every
 * action leaves through the two callbacks, and onLinkClick receives a fixed key for each link. The
 * update area depends on release, showUpToDate and checking: an offered newer release takes
 * precedence, the up-to-date text needs showUpToDate with no check running, and the checking text
 * shows whenever checking is true.
 */
package app.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.brand.brandImage
import app.brand.BrandKind
import app.components.SettingsLinkRow
import app.components.SettingsValueRow
import app.ui.theme.AppColors
import app.ui.theme.MinRowHeight
import app.ui.SelectableText
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.AppRelease
import net.mivalin.elmbridge.data.UpdateFeed
import net.mivalin.elmbridge.data.formatSize

/**
 * ## About
 */
@Composable
fun AboutContent(
    style: AppColors,
    padding: PaddingValues,
    showUpToDate: Boolean,
    checking: Boolean,
    onCheckUpdate: () -> Unit,
    onLinkClick: (String) -> Unit,
    release: AppRelease?,
) {
    // Outer padding comes before the scroll and the 16dp padding after it, so screen insets stay
    // fixed while the 16dp inset scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        // Padding is applied after the 120dp height, so the lockup draws in the remaining 108dp.
        brandImage(
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .padding(bottom = 12.dp),
            BrandKind.Lockup,
        )
        SettingsValueRow(stringResource(R.string.settings_version), "1.6.11", "about-version")
        // The same build number is passed to UpdateFeed.newer below, so the two must change
        // together or the screen would show one build and compare another.
        SettingsValueRow(stringResource(R.string.settings_build), 31.toString(), "about-build")
        // The label's weight(1f) takes all free width, pushing the selectable id to the row's end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MinRowHeight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.settings_app_id),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            SelectableText(
                text = "com.example.app",
                modifier = Modifier.testTag("about-package"),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            text = stringResource(R.string.adv_privacy),
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
        )

        // Each link passes a fixed key to onLinkClick; the caller must handle "readers", "desk"
        // and "update".
        SettingsLinkRow(stringResource(R.string.settings_readers_link), "about-readers") { onLinkClick("readers") }
        SettingsLinkRow(stringResource(R.string.settings_desk_link), "about-desk") { onLinkClick("desk") }

        // Update status: a newer release is offered, with its size when known.
        val available = release?.takeIf { UpdateFeed.newer(31, it) }
        // Null when release is null or when UpdateFeed.newer rejects it, which hands control to
        // the up-to-date branch.
        if (available != null) {
            // Only a positive size picks the sized label; sizeBytes of 0 shows the version-only
            // string instead.
            val label = if (available.sizeBytes > 0) {
                stringResource(
                    R.string.settings_update_available, available.version,
                    formatSize(available.sizeBytes),
                )
            } else {
                stringResource(R.string.settings_update_available_no_size, available.version)
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            ) {
                // clickable sits before the vertical padding, so the 8dp bands above and below the
                // text are also tappable.
                Text(
                    text = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = MinRowHeight)
                        .testTag("about-update-row")
                        .clickable { onLinkClick("update") }
                        .padding(vertical = 8.dp),
                    color = style.amber,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = stringResource(R.string.settings_update_hint),
                    modifier = Modifier.padding(bottom = 4.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else if (showUpToDate && !checking) {
            // No newer release was found.
            Text(
                text = stringResource(R.string.settings_update_current),
                modifier = Modifier
                    .padding(top = 16.dp)
                    .testTag("about-update-current"),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Shown independently of the branch above, so a check may run while an offered release is
        // still listed.
        if (checking) Text(
            text = stringResource(R.string.settings_update_checking),
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Disabled while checking, so no second check can start until the current one ends.
        TextButton(
            onClick = onCheckUpdate,
            modifier = Modifier
                .heightIn(min = MinRowHeight)
                .testTag("about-check"),
            enabled = !checking,
        ) {
            // The label text comes from the string resource of the CHECK_UPDATE entry.
            SettingsButtonLabel(SettingsButtonContent.CHECK_UPDATE)
        }
    }
}
