/*
 * Turns one VehicleReport into a column of header lines, each with its own test tag. The lines
 * show the scan time, the mechanic, the MIL state, a readiness tally and the fault count. Every
 * value is derived before the Column is built. The timestamp, mechanic and readiness lines are
 * left out when their value is empty or absent. The MIL and fault lines always appear, and their
 * colors switch from neutral to danger when the MIL is on or faults exist. formatCount renders the
 * numbers inside the string resources.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.advanced.TimestampFormat
import app.garage.VehicleReport
import app.ui.theme.Label
import app.ui.theme.LocalAppColors
import java.time.ZoneId
import java.util.Locale
import net.mivalin.elmbridge.R

object PastScanSection {

    /**
     * Every scan time is formatted in this fixed zone, whatever the device's own zone is.
     */
    val muscatZone: ZoneId = ZoneId.of("Asia/Muscat")

    /**
     * One past scan's header: when it ran, who ran it, the MIL, the readiness tally and the
     * number of faults.
     */
    @Composable
    operator fun invoke(detail: VehicleReport, modifier: Modifier = Modifier) {
        val faults = detail.faultCount
        val mil = detail.mil
        val colors = LocalAppColors.current
        val displayScanTimestamp = TimestampFormat.formatForZone(detail.at, muscatZone)
        var mechanicName: String? = detail.mechanic?.name
        // A blank name is set to null, which hides the mechanic line just as a missing mechanic
        // would.
        if (mechanicName != null && mechanicName.isBlank()) {
            mechanicName = null
        }

        // Tally readiness monitors into (ready, not ready) counts
        val readiness = detail.readiness
        val readinessCounts: Pair<Int, Int>?
        if (readiness != null && !readiness.isEmpty()) {
            var ready = 0
            var notReady = 0
            for (status in readiness.values) {
                // Trimming, lowercasing and replacing spaces and dashes with underscores makes "
                // Not-Ready " become "not_ready", which is counted as not ready. Values outside
                // the seven listed keys are ignored.
                val key = status.trim().lowercase(Locale.ROOT).replace(' ', '_').replace('-', '_')
                when (key) {
                    "not_completed" -> notReady++
                    "completed" -> ready++
                    "incomplete" -> notReady++
                    "complete" -> ready++
                    "ready" -> ready++
                    "not_ready" -> notReady++
                    "not_complete" -> notReady++
                }
            }
            // If no value matched a known key, for example every monitor reported "n/a", the tally
            // is null and the readiness line is hidden.
            readinessCounts = if (ready != 0 || notReady != 0) Pair(ready, notReady) else null
        } else {
            readinessCounts = null
        }

        Column(modifier.testTag("past-scan-header"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (displayScanTimestamp.length > 0) {
                Label(displayScanTimestamp)
            }
            if (mechanicName != null) {
                Text(stringResource(R.string.hist_mechanic, mechanicName), Modifier.testTag("past-scan-mechanic"))
            }
            val milColor = if (mil) colors.danger else colors.neutral
            Text(
                stringResource(if (mil) R.string.hist_mil_on else R.string.hist_mil_off),
                Modifier.testTag("past-scan-mil"),
                color = milColor,
            )
            if (readinessCounts != null) {
                val notReadyCount = readinessCounts.second
                // Even a single monitor that is not ready switches the readiness line to the
                // warning color.
                val readinessColor = if (notReadyCount > 0) colors.warning else colors.neutral
                Text(
                    stringResource(R.string.hist_readiness_counts, formatCount(readinessCounts.first), formatCount(notReadyCount)),
                    Modifier.testTag("past-scan-readiness"),
                    color = readinessColor,
                )
            }
            val faultColor = if (faults > 0) colors.danger else colors.neutral
            Text(
                stringResource(R.string.hist_fault_count, formatCount(faults)),
                Modifier.testTag("past-scan-faults"),
                color = faultColor,
            )
        }
    }

    fun formatCount(count: Int): String {
        // Locale.US together with %d and no grouping flag yields plain ASCII digits, so 1234
        // prints as "1234".
        return String.format(Locale.US, "%d", count)
    }
}
