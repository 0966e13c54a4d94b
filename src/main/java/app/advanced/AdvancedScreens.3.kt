package app.advanced

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.SelectField
import app.auth.screens.bodyText
import app.auth.screens.buildPalette
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.labeledInput
import app.auth.screens.labeledSwitch
import app.auth.screens.screenTitle
import app.auth.screens.selectableButton
import app.auth.screens.textButton
import app.auth.screens.trendChart
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.obd.chartPoints

// Advanced charts screen and mode-04 clear screen.
internal object AdvancedScreens {

    @Composable
    fun ChartsScreen(state: BayState) {
        val samples = state.samples
        // Samples without a "pid" entry are dropped, and distinct keeps first-seen order, which
        // fixes the order of the switches below.
        val pids = samples.map { it["pid"]?.toString() }.filterNotNull().distinct()
        // Re-keyed on the PID list, so any change to which PIDs appear resets the selection to the
        // first three, e.g. [rpm, speed, load, temp] gives {rpm, speed, load}.
        val selected = remember(pids) { mutableStateOf(pids.take(3).toSet()) }
        val combined = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_charts))
            bodyText(stringResource(R.string.adv_charts_lede))
            val context = LocalContext.current
            // CSV / JSON export buttons.
            Row(Modifier) {
                textButton(stringResource(R.string.adv_share_csv)) {
                    shareLog(context, state, "csv")
                }
                textButton(stringResource(R.string.adv_share_json)) {
                    shareLog(context, state, "json")
                }
            }
            selectableButton(
                stringResource(
                    if (combined.value) {
                        R.string.adv_charts_combined
                    } else {
                        R.string.adv_charts_separate
                    }
                ),
                { combined.value = !combined.value }
            )
            // With no PIDs, only this message shows, because the switch list and the charts below
            // are both empty.
            if (pids.isEmpty()) {
                Text(
                    stringResource(R.string.adv_not_enough_samples),
                    color = getMutedColor()
                )
            }
            // The swatch colour for each selected PID follows its position among the selected PIDs.
            val ordered = pids.filter { it in selected.value }
            val palette = buildPalette()
            // Pick which PIDs to plot.
            pids.forEach { pid ->
                val colourIndex = ordered.indexOf(pid)
                Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                    if (colourIndex >= 0) {
                        Spacer(
                            Modifier
                                .padding(end = 8.dp)
                                .size(12.dp)
                                .background(palette[colourIndex % palette.size], RoundedCornerShape(2.dp))
                        )
                    }
                    labeledSwitch(pid.wrapWithIsolates(), pid in selected.value) { on ->
                        selected.value =
                            if (on) selected.value + pid else selected.value - pid
                    }
                }
            }
            // Render either all series overlaid in one chart or each series in its own.
            if (!combined.value) {
                // The series follow the order of the selected PIDs, matching the swatch indices
                // above.
                val series = ordered.map { chartPoints(samples, it) }
                trendChart(series)
            } else {
                ordered.forEach { pid ->
                    Text(pid.wrapWithIsolates(), modifier = Modifier.padding(top = 8.dp), color = getBorderColor())
                    trendChart(listOf(chartPoints(samples, pid)))
                }
            }
        }
    }

    /** Mode-04 clear screen: collects a reason, the user id and the user's consent. */
    @Composable
    fun ClearScreen(bay: ScanSession, state: BayState, resetKey: Int) {
        // Reason and user id start over whenever resetKey changes.
        val reason = remember(resetKey) { mutableStateOf("") }
        // Prefilled from the stored user id, and refilled from it whenever resetKey changes.
        val user = remember(resetKey) { mutableStateOf(bay.store.userId) }
        // Not keyed on resetKey, so a change of resetKey keeps the consent switch as it was.
        val consent = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_clear))
            // "04" fills the mode placeholder in the lede text.
            bodyText(stringResource(R.string.adv_clear_lede, "04"))
            SelectField(
                label = stringResource(R.string.adv_reason),
                value = reason.value,
                options = repairReasons.map { stringResource(it) },
                onValueChange = {
                    reason.value = it
                },
                testTag = "adv-clear-reason",
                customPlaceholder = stringResource(R.string.veh_not_listed)
            )
            labeledInput(
                stringResource(R.string.adv_user_id),
                user.value,
                onValueChange = { user.value = it },
                monospace = true
            )
            labeledSwitch(stringResource(R.string.adv_clear_agree), consent.value) { consent.value = it }
            selectableButton(
                stringResource(R.string.adv_clear_action),
                {
                    // Reason, user id and consent are passed exactly as they stand in the fields
                    // at the time of the tap.
                    bay.sendCommand("04", reason.value, user.value, consent.value)
                },
                state.activeCommand.isEmpty(),
                true
            )
        }
    }
}
