/*
 * Two settings-list rows with the same minimum height and vertical centring: one shows a read-only
 * value at its end, the other is tappable and ends in an arrow.
 */
package app.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.ui.theme.MinRowHeight

/** A label with its value at the row's end; the value carries [tag]. */
@Composable
fun SettingsValueRow(label: String, value: String, tag: String) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = MinRowHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the label take whatever width the unweighted value leaves, which puts
        // the value at the row's end; a long value narrows the label.
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(value, Modifier.testTag(tag), style = MaterialTheme.typography.bodyMedium)
    }
}

/** A row that opens something when tapped, with an arrow at its end. */
@Composable
fun SettingsLinkRow(label: String, tag: String, onClick: () -> Unit) {
    // The tag and the click handler cover the whole row, so a tap anywhere on it, arrow included,
    // calls onClick.
    Row(
        Modifier.fillMaxWidth().heightIn(min = MinRowHeight).testTag(tag).clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The arrow is decorative; the label carries the row's meaning for screen readers.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}
