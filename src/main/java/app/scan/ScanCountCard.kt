/*
 * Shows a scan's count line and, when a MIL line is given, a second line under it, both drawn in
 * the same color.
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
import androidx.compose.ui.unit.dp

/** Card content showing the scan result count and an optional MIL line. */
@Composable
fun ScanCountCard(countText: String, countColor: Color, milCountText: String?) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = countText,
            modifier = Modifier.testTag("scan-res-count"),
            color = countColor,
            style = MaterialTheme.typography.headlineSmall,
        )
        // A null milCountText leaves the line out, so no "scan-mil" node exists; an empty string
        // still renders an empty tagged line.
        if (milCountText != null) {
            Text(text = milCountText, modifier = Modifier.testTag("scan-mil"), color = countColor)
        }
    }
}
