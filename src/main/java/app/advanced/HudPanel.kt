/*
 * Head-up display tab: large speed and RPM readouts with a switch that mirrors the whole column
 * horizontally. Values come from findPidNumber on live state, while labels and units come from the
 * entries built by bay.buildReport. drawAdvisoryRow draws one readout and chooses between a number
 * and a fallback label. readFlag is a plain accessor for a Boolean state.
 */
package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.mivalin.elmbridge.R

import app.auth.screens.SectionHeader
import app.auth.screens.formatReading
import app.auth.screens.mutedTextColor
import app.auth.screens.primaryTextColor
import app.auth.screens.secondaryTextColor
import app.advanced.AdvancedScreens.findPidNumber
import app.session2.BayState
import app.session2.ScanSession

/**
 * Returns the flag's current value. When called during composition, the read is tracked like any
 * other State read.
 */
fun readFlag(flag: MutableState<Boolean>): Boolean {
    return flag.value
}

// HUD panel: mirror toggle plus speed and RPM readouts.
@Composable
fun drawAdvisoryPanel(bay: ScanSession, state: BayState, tabIndex: Int) {
    // The report is rebuilt whenever the tab or the bay state changes.
    val report = remember(tabIndex, state) { bay.buildReport() }
    // Scaling X by -1 flips the whole column horizontally, text included, while mirrorHud is on.
    // Scrolling is unaffected.
    Column(
        modifier = Modifier.fillMaxSize()
            .graphicsLayer { scaleX = if (bay.settings.mirrorHud) -1f else 1f }
            .verticalScroll(rememberScrollState())
    ) {
        // The header and switch sit inside the mirrored column, so they flip along with the
        // readouts.
        SectionHeader(stringResource(R.string.adv_hud))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.adv_mirror), Modifier.weight(1f), color = primaryTextColor())
            val mirrorHud = bay.settings.mirrorHud
            // The switch shows bay.settings.mirrorHud and writes changes through setMirrorHud. The
            // graphicsLayer above reads the same setting.
            Switch(mirrorHud, { checked -> bay.setMirrorHud(checked) })
        }
        // The PID codes here must match the report's "pid" keys exactly.
        drawAdvisoryRow(stringResource(R.string.adv_speed), findPidNumber(state, "0D"), report, "0D")
        drawAdvisoryRow(stringResource(R.string.adv_rpm), findPidNumber(state, "0C"), report, "0C")
    }
}

// One readout: a title, then either the formatted value with its unit or the PID's label.
@Composable
fun drawAdvisoryRow(label: String, value: Double?, report: List<Map<String, Any?>>, pid: String) {
    // Matching is exact string equality against the report's "pid" value. If several entries
    // match, the first one wins.
    val entry = report.firstOrNull { it["pid"] == pid }
    // Whatever the label's type, it is stringified before the blank check below.
    val pidLabel = entry?.get("label")?.toString()
    // A missing entry, a missing label and a blank label all fall back to the not-read text.
    val shownLabel = pidLabel?.let {
        if (it.isBlank()) stringResource(R.string.adv_not_read) else it
    } ?: stringResource(R.string.adv_not_read)
    // With no entry or no unit, an empty string is passed to the format.
    val unit = entry?.get("unit") ?: ""
    Text(label, Modifier.padding(top = 18.dp), color = secondaryTextColor())
    // A null value shows the label in muted, smaller text instead of a number.
    if (value == null) {
        Text(shownLabel, color = mutedTextColor(), fontSize = 42.sp)
    } else {
        // The unit is passed as stored in the report, without toString. The value is formatted by
        // formatReading.
        Text(
            stringResource(R.string.adv_value_unit, formatReading(value), unit),
            color = primaryTextColor(),
            fontSize = 48.sp
        )
    }
}
