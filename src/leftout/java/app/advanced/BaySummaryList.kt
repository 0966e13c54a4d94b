package app.advanced

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.auth.screens.DetailLine
import app.auth.screens.SectionHeader
import app.session2.BayState
import app.session2.ScanSession

/**
 * Report tab: refreshes the bay summary and lists each report section with its rows.
 */
@Composable
fun BaySummaryList(bay: ScanSession, state: BayState, scanLimit: Int) {
    // Keyed on state.id, so the refresh runs once per bay rather than on every state change.
    LaunchedEffect(state.id) { bay.refreshSummary(state) }
    val sections =
        remember(scanLimit, state) {
            bay.buildReport()
        }
    LazyColumn(Modifier.fillMaxSize()) {
        // Section titles serve as lazy-list keys and must be unique within one report, because
        // duplicate keys are rejected.
        items(sections, key = { it.title }) { section ->
            SectionHeader(section.title)
            section.rows.forEach { row -> DetailLine(row) }
        }
    }
}
