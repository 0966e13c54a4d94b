/*
 * Wraps the About content in a Scaffold with a back arrow and turns the content's link keys into
 * URLs for onOpen. The check state and onCheck pass straight through to AboutContent, so this
 * screen holds no state of its own.
 */
package app.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.ui.theme.LocalAppColors
import app.ui2.AboutContent
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.AppRelease

/**
 * The About screen: a top bar with the way back, then [AboutContent] with the update check.
 * A row's link opens through [onOpen]: the readers and desk pages, or the newer release's download
 * (the downloads page when the feed names none).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpdateDialog(
    onBack: () -> Unit,
    release: AppRelease?,
    checking: Boolean,
    checked: Boolean,
    onCheck: () -> Unit,
    onOpen: (String) -> Unit,
) {
    // The Scaffold's content padding is passed to AboutContent so the body stays clear of the top
    // bar. In the link handler, any key other than "readers" or "desk" means the release download,
    // and with no release nothing opens.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_about)) },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.testTag("about-back")) {
                        // The arrow's description comes from a string resource, so screen readers
                        // announce it; tests find the button by "about-back".
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        AboutContent(LocalAppColors.current, padding, checked, checking, onCheck, { link ->
            when (link) {
                "readers" -> onOpen("https://obd.example/readers")
                "desk" -> onOpen("https://obd.example")
                else -> release?.let { onOpen(it.url.ifBlank { "https://app.example/downloads" }) }
            }
        }, release)
    }
}
