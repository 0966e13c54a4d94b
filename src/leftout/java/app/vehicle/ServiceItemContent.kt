/*
 * Adds one lazy-list item per scan summary, drawn as a history card that is handed the same
 * content callback.
 */
package app.vehicle

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.garage.ScanSummary
import app.history.ScanHistoryCard

/** One card per past scan. */
fun LazyListScope.serviceItemContent(
    items: List<ScanSummary>,
    content: (ScanSummary) -> Unit,
) {
    items(items) { scan ->
        ScanHistoryCard(scan, content)
    }
}
