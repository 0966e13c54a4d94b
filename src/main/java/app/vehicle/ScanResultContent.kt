/*
 * Renders one scan fault as a padded column holding a severity label, a description chosen by
 * locale, and the fault code. ScanResultContent builds the first two texts and hands the code to
 * FaultCodeText, which tags it for tests and adds semantics from the layout direction where it is
 * composed.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.scan.FaultLine as Fault
import app.ui.theme.MonoText as CodeText
import app.ui.theme.ProvideLayoutDirection
import app.ui.theme.describeDirection
import net.mivalin.elmbridge.R

/** The fault code, tagged for tests. */
@Composable
fun FaultCodeText(item: Fault, textColor: Color) {
    // Read during composition, so the semantics describe the direction in effect at this point,
    // such as inside ProvideLayoutDirection.
    val layoutDirection = LocalLayoutDirection.current
    val code = item.code
    // The test tag embeds the code itself; a code P0301 gives the tag fault-code-P0301.
    CodeText(
        text = code,
        modifier = Modifier
            .testTag("fault-code-$code")
            .semantics { describeDirection(layoutDirection) },
        style = MaterialTheme.typography.bodyLarge.copy(color = textColor),
    )
}

/** Severity, description and code of one fault. */
@Composable
fun ScanResultContent(item: Fault, textColor: Color) {
    val fault = item
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only exact matches of the three keys get their own label; any other value, including a
        // different casing, shows the monitor label.
        val severityLabel = when (fault.severity) {
            "fix_now" -> stringResource(R.string.scan_fix_now)
            "soon" -> stringResource(R.string.scan_soon)
            "info" -> stringResource(R.string.scan_info)
            else -> stringResource(R.string.scan_monitor)
        }
        Text(text = severityLabel, color = textColor, style = MaterialTheme.typography.labelLarge)
        // Arabic text for an Arabic locale, otherwise English; Arabic also when the English text is blank.
        val locales = LocalConfiguration.current.locales
        // Only the first configured locale counts, and an empty locale list counts as not Arabic.
        val arabic = !locales.isEmpty() &&
            locales[0].language == "ar"
        // With an Arabic locale and a blank ar, en is used unless en is also blank, in which case
        // the blank ar is shown.
        val body = if (arabic && !fault.ar.isBlank()) {
            fault.ar
        } else if (fault.en.isBlank()) {
            fault.ar
        } else {
            fault.en
        }
        Text(text = body, color = textColor, style = MaterialTheme.typography.titleMedium)
        // Only the code is wrapped, so the severity and description keep the surrounding
        // direction.
        ProvideLayoutDirection { FaultCodeText(fault, textColor) }
    }
}
