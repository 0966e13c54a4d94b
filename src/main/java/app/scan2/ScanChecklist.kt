/*
 * Renders a vertical checklist of scan steps, one row per ProgLine, each with a status mark and a
 * localized label whose size, weight and color follow the step's StepState. ScanChecklist walks
 * the list in order and hands the mark to StepStatusIcon. The optional renderDetail slot is drawn
 * only beneath rows whose state is Running. Test tags carry the step and state names, so UI tests
 * can locate a row by both.
 */
package app.scan2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.scan.ProgLine
import app.scan.StepKind
import app.scan.StepState
import net.mivalin.elmbridge.R

/** Renders the scan steps, one row each, with an optional detail under the running step. */
@Composable
fun ScanChecklist(
    lines: List<ProgLine>,
    modifier: Modifier = Modifier,
    renderDetail: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = modifier.testTag("scan-checklist"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Rows follow list order and an empty list yields an empty column. renderDetail is invoked
        // once for every Running line, so two running lines would show the detail twice.
        for (line in lines) {
            val running = line.state == StepState.Running
            val failed = line.state == StepState.Failed
            val skipped = line.state == StepState.Skipped
            // The tag joins the step name and the state name, so a row's tag changes whenever its
            // state does and a test can assert a state by tag lookup.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("scan-step-${line.step.name}-${line.state.name}"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                StepStatusIcon(line.state)
                Text(
                    text = when (line.step) {
                        StepKind.BLUETOOTH_ON -> stringResource(R.string.scan_prog_bluetooth)
                        StepKind.FAULT_CODES -> stringResource(R.string.scan_prog_faults)
                        StepKind.READINESS -> stringResource(R.string.scan_prog_readiness)
                        StepKind.SIGNALS -> stringResource(R.string.scan_prog_signals)
                        StepKind.SAVING -> stringResource(R.string.scan_prog_saving)
                        StepKind.CAR_IDENTIFIED -> stringResource(R.string.scan_prog_car)
                        StepKind.READER_FOUND -> stringResource(R.string.scan_prog_reader)
                    },
                    style = if (running) {
                        MaterialTheme.typography.titleMedium
                    } else {
                        MaterialTheme.typography.bodyLarge
                    },
                    fontWeight = if (running) FontWeight.SemiBold else FontWeight.Normal,
                    color = when {
                        failed -> MaterialTheme.colorScheme.error
                        running -> MaterialTheme.colorScheme.primary
                        skipped -> MaterialTheme.colorScheme.onSurfaceVariant
                        line.state == StepState.Done -> MaterialTheme.colorScheme.onSurface
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
            // The running step's detail renders below it, indented.
            if (running && renderDetail != null) {
                // The 36dp start padding is the 24dp status mark plus the Row's 12dp spacing,
                // which lines the detail up under the label text.
                Column(
                    Modifier
                        .padding(start = 36.dp, bottom = 4.dp)
                        .testTag("scan-step-detail-${line.step.name}"),
                ) {
                    renderDetail()
                }
            }
        }
    }
}

@Composable
private fun StepStatusIcon(state: StepState) {
    when (state) {
        // The text marks for Running, Skipped and Pending are given the same 24dp width as the
        // icons, so every label starts at the same offset.
        StepState.Running -> Text(
            "●",
            Modifier.width(24.dp),
            color = MaterialTheme.colorScheme.primary,
        )
        // A null contentDescription makes accessibility services skip the icon, leaving the label
        // to be read.
        StepState.Done -> Icon(
            Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        StepState.Failed -> Icon(
            Icons.Filled.Close,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(24.dp),
        )
        // Only the skipped mark has its own tag, so tests can find it without knowing which step
        // was skipped.
        StepState.Skipped -> Text(
            "—",
            Modifier.width(24.dp).testTag("step-skipped"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        StepState.Pending -> Text(
            "○",
            Modifier.width(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
