/*
 * Renders one fault as a vertical stack of four parts: a severity label, a banner, the explanation
 * text and a status label, all tinted with the caller's severity color. Severity and status
 * strings map to string resources, and any unrecognized value falls back to the monitor or stored
 * label. The index feeds the banner and the explanation's test tag, so each card in a list can be
 * told apart.
 */
package app.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.theme.ProvideLayoutDirection
import net.mivalin.elmbridge.R

/** Card content for one fault line: severity, banner, explanation and status. */
@Composable
fun FaultLineCard(faultLine: FaultLine, severityColor: Color, index: Int, explainText: String) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = stringResource(
                when (faultLine.severity) {
                    "fix_now" -> R.string.scan_fix_now
                    "soon" -> R.string.scan_soon
                    else -> R.string.scan_monitor
                },
            ),
            color = severityColor,
            style = MaterialTheme.typography.labelLarge,
        )
        // Only the banner sits inside ProvideLayoutDirection; the labels and the explanation
        // around it are outside it.
        ProvideLayoutDirection {
            FaultBanner(faultLine = faultLine, index = index, severityColor = severityColor)
        }
        // The tag carries the index, so index 2 gives "fault-explain-2".
        Text(
            text = explainText,
            modifier = Modifier.testTag("fault-explain-$index"),
            color = severityColor,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = stringResource(
                when (faultLine.status) {
                    "pending" -> R.string.scan_pending
                    "permanent" -> R.string.scan_permanent
                    else -> R.string.scan_stored
                },
            ),
            color = severityColor,
        )
    }
}
