/*
 * Gauge settings screen: it switches, saves and deletes named layouts in store.gaugeBook, replays
 * recorded samples, shows each configured gauge with its band, and adds gauges from typed fields.
 * Every change to a layout or gauge goes through a bay method. The screen itself keeps only the
 * form text, the layout name, the replay flag and the replay position in remembered state. Each
 * gauge takes its value from findPidNumber on live state, or from replayValue at replayIndex while
 * replaying. Its name, label and unit come from the first report entry with the same pid. Tapping
 * a gauge passes the report's distinct non-blank pids to bay.cycleGauge.
 */
package app.advanced

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.LocalAppColors
import app.auth.screens.ScanUtils
import app.auth.screens.gaugeBar as bandGauge
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.labeledInput
import app.auth.screens.screenTitle
import app.auth.screens.sectionHeader
import app.auth.screens.selectableButton
import app.auth.screens.textButton
import app.advanced.AdvancedScreens.findPidNumber
import androidx.compose.ui.graphics.Color
import net.mivalin.elmbridge.obd.sensorName
import kotlinx.coroutines.delay
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.GaugeBand
import net.mivalin.elmbridge.data.replayValue

/**
 * dp is used here only as a remember key for the report, not as a size.
 */
@Composable
fun GaugeSettingsContent(bay: ScanSession, state: BayState, dp: Int) {
    val store = bay.store
    val samples = state.samples

    // The add-gauge form starts at PID 0C with a range of 0 to 100 and empty warn and alert
    // bounds. All fields reach bay.addGauge as raw strings.
    var pidText by remember { mutableStateOf("0C") }
    var minText by remember { mutableStateOf("0") }
    var maxText by remember { mutableStateOf("100") }
    var warnLowText by remember { mutableStateOf("") }
    var warnHighText by remember { mutableStateOf("") }
    var alertLowText by remember { mutableStateOf("") }
    var alertHighText by remember { mutableStateOf("") }

    // replaying starts and stops the stepping effect below. replayIndex counts how many samples
    // have been stepped past.
    var replaying by remember { mutableStateOf(false) }
    var replayIndex by remember { mutableStateOf(0) }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        screenTitle(stringResource(R.string.adv_gauges))

        // The active layout is labelled through adv_layout_on. Tapping any layout, the active one
        // included, calls applyLayout.
        for (layout in store.gaugeBook.layouts) {
            val active = layout.id == store.gaugeBook.activeId
            textButton(
                text = if (active) stringResource(R.string.adv_layout_on, layout.name) else layout.name,
                onClick = { bay.applyLayout(layout) },
            )
        }
        // The typed name goes to saveLayout exactly as entered, with no check here.
        var layoutName by remember { mutableStateOf("") }
        labeledInput(stringResource(R.string.adv_layout_name), layoutName, { layoutName = it })
        selectableButton(stringResource(R.string.adv_layout_save), { bay.saveLayout(layoutName) })
        // Delete is shown only when more than one layout exists, so this screen cannot remove the
        // last one. It always deletes the active layout.
        if (store.gaugeBook.layouts.size > 1) {
            textButton(stringResource(R.string.adv_layout_delete),
                onClick = { bay.deleteLayout(store.gaugeBook.activeId) })
        }

        val unread = stringResource(R.string.adv_not_read)
        // The report is rebuilt only when the refresh key or the state changes; its PIDs feed gauge cycling.
        val report = remember(dp, state) { bay.buildReport() }
        // Entries without a pid are dropped, and the next line removes blanks and duplicates. For
        // example, pids "0C", "0D", "0C", "" give the suggestions ["0C", "0D"].
        val reported = report.mapNotNull { it["pid"]?.toString() }
        val suggestions = reported.filterNot { it.isBlank() }.distinct()
        Text(stringResource(R.string.adv_gauge_cycle_hint), color = paintedInk())

        // Replay steps the gauges through the recorded samples.
        if (samples.isNotEmpty()) {
            // The shown position is capped at samples.size, which is where the loop below stops.
            // With 5 samples the label ends at "5" of "5".
            val label = stringResource(
                if (replaying) R.string.adv_replay_stop else R.string.adv_replay_start,
                "${if (replayIndex > samples.lastIndex + 1) samples.lastIndex + 1 else replayIndex}",
                "${samples.size}",
            )
            // Both starting and stopping reset the position to 0, so each replay begins at the
            // first sample.
            textButton(label, { replaying = !replaying; replayIndex = 0 })
            if (replaying) {
                // Keyed on the sample count, so a new sample restarts the loop. When replaying
                // turns false the effect leaves composition and is cancelled.
                LaunchedEffect(replaying, samples.size) {
                    // Each pass advances one sample after STEP_MS, so a full run takes
                    // samples.size × STEP_MS. Reaching the end clears replaying, which also
                    // removes the effect.
                    while (replaying && replayIndex < samples.size) {
                        delay(ReplayResolution.STEP_MS)
                        replayIndex += 1
                    }
                    // This line runs only when the loop finishes on its own. If a new sample
                    // cancels the effect, it is skipped, and the restarted loop resumes from the
                    // current replayIndex instead of 0.
                    replaying = false
                }
            }
        }

        // Gauges are laid out two per row. For example, 5 gauges give rows of 2, 2 and 1.
        for (row in store.gauges.chunked(2)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (gauge in row) {
                    // Tapping the gauge area calls cycleGauge with the report's suggestion list.
                    // The column weight gives every gauge half the row.
                    Column(modifier = Modifier
                        .weight(1f)
                        .testTag("gauge-${gauge.pid}")
                        .clickable { bay.cycleGauge(gauge, suggestions) }) {
                        // During replay, values come from the recorded samples instead of the live
                        // state.
                        val value = when {
                            // replayValue receives the full sample list, the current step and the
                            // gauge's pid, and picks the value for that point.
                            replaying -> replayValue(samples, replayIndex, gauge.pid)
                            else -> findPidNumber(state, gauge.pid)
                        }
                        // The gauge's pid is matched against the report's "pid" entry. A pid that
                        // is not in the report leaves field null, and the fallbacks below apply.
                        val field = report.firstOrNull { it["pid"] == gauge.pid }
                        // A missing or blank label falls back to the not-read text.
                        val title = field?.get("label")?.toString()?.takeUnless { it.isBlank() } ?: unread
                        val named = field?.get("name")?.toString()
                        val unit = field?.get("unit")?.toString().orEmpty()
                        // Without a value the band stays Normal, so no warn or alert text is
                        // shown.
                        val band = value?.let { gauge.band(it) } ?: GaugeBand.Normal

                        // The report's name is used when it is non-blank. Otherwise defaultPidName
                        // turns a hex pid such as "0C" into a sensor name, or shows the pid as-is.
                        Text(
                            if (named.isNullOrBlank()) defaultPidName(gauge.pid) else named,
                            color = GaugeSettingsContentColorMuted(),
                            maxLines = 1,
                        )
                        // The title is drawn inside the gauge only when there is no value to show.
                        bandGauge(value, gauge.min, gauge.max, if (value == null) title else "", band)
                        if (value != null) {
                            // The unit is empty when the report has none, so only the formatted
                            // number fills that slot.
                            Text(stringResource(R.string.adv_value_unit, ScanUtils.formatNumber(value), unit), color = GaugeSettingsContentColorMuted())
                            if (band != GaugeBand.Normal) {
                                val colors = LocalAppColors.current
                                // Alert uses the theme's darkSurface and warn uses lightSurface,
                                // so the two bands stay visually distinct.
                                Text(
                                    stringResource(if (band == GaugeBand.Alert) R.string.adv_gauge_alert else R.string.adv_gauge_warn),
                                    color = if (band == GaugeBand.Alert) colors.darkSurface else colors.lightSurface,
                                )
                            }
                        }
                        // Removal is immediate through bay.removeGauge, with no confirmation step
                        // here.
                        textButton(stringResource(R.string.adv_remove), { bay.removeGauge(gauge) })
                    }
                }
                // Fills the empty half so a lone gauge keeps the same width as paired ones.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }

        sectionHeader(stringResource(R.string.adv_gauge_add))
        labeledInput(stringResource(R.string.adv_pid), pidText, { pidText = it })
        labeledInput(stringResource(R.string.adv_minimum), minText, { minText = it }, allowDecimal = true)
        labeledInput(stringResource(R.string.adv_maximum), maxText, { maxText = it }, allowDecimal = true)
        labeledInput(stringResource(R.string.adv_warn_low), warnLowText, { warnLowText = it }, allowDecimal = true)
        labeledInput(stringResource(R.string.adv_warn_high), warnHighText, { warnHighText = it }, allowDecimal = true)
        labeledInput(stringResource(R.string.adv_alert_low), alertLowText, { alertLowText = it }, allowDecimal = true)
        labeledInput(stringResource(R.string.adv_alert_high), alertHighText, { alertHighText = it }, allowDecimal = true)
        selectableButton(stringResource(R.string.adv_gauge_save), {
            // The seven fields are passed in the order pid, min, max, warn low, warn high, alert
            // low, alert high. The form is not cleared after saving.
            bay.addGauge(pidText, minText, maxText, warnLowText, warnHighText, alertLowText, alertHighText)
        })
    }
}

/** How far apart the replay steps through the recorded samples. */
object ReplayResolution {
    /**
     * At 100 ms per step, a replay of 50 samples takes 5 seconds.
     */
    const val STEP_MS = 100L
}

/** The gauge screen's hint text colour. */
@Composable
internal fun paintedInk(): Color = getBorderColor()

/** A gauge's title text colour. */
@Composable
internal fun GaugeSettingsContentColorMuted(): Color = getMutedColor()

/** A gauge's title when the report does not name its PID: the standard sensor name, else the PID. */
internal fun defaultPidName(pid: String): String = pid.toIntOrNull(16)?.let { sensorName(it) } ?: pid
