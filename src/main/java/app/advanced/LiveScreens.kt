/*
 * Live data and sensor board screens. LiveScreen picks the newest pack signals from state.samples,
 * formats the supported PIDs as hex, and shows speed and RPM through formatPidValue. It offers a
 * disconnect button only while the status is "connected". SensorsScreen remembers the catalogue
 * groups per generation and the report per generation and state. It then lays out one summary item
 * followed by one lazy item per report entry.
 */
package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.advanced.AdvancedScreens.formatPidValue
import app.auth.screens.formatNumber
import app.auth.screens.getAlertColor
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.sectionHeader
import app.auth.screens.textButton
import app.auth.screens.valueColor
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import java.util.Locale
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.obd.ExpectedSensors

/**
 * Live data: speed and RPM as the loop reads them, the signal pack's values and the supported
 * PIDs. While this screen is shown, showBody holds the live loop for it; leaving releases it.
 */
@Composable
fun LiveScreen(bay: ScanSession, state: BayState, generation: Int) {
    // Only the exact status "connected" counts. Any other value shows the not-connected warning
    // and hides the disconnect button.
    val connected = state.status == "connected"
    // The newest sample of each pack signal, by name, at most 14.
    val pack = remember(state.samples) {
        // Samples are grouped by pid and the last one in each group is kept. For example, pids
        // pack:b, pack:a, pack:b yield two entries, keeping the second pack:b. The entries are
        // then sorted by name.
        state.samples.filter { it["pid"]?.toString()?.startsWith("pack:") == true }
            .groupBy { it["pid"].toString() }.values.map { it.last() }
            .sortedBy { it["name"]?.toString().orEmpty() }.take(14)
    }
    val supported = remember(state.scan, generation) {
        // The numbers are sorted before formatting and printed as uppercase hex, at least two
        // digits wide. For example, 12 becomes "0C", 255 becomes "FF" and 256 becomes "100".
        bay.supportedPids().sorted().map { String.format(Locale.US, "%02X", it) }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        sectionHeader(stringResource(R.string.adv_nav_live))
        if (!connected) Text(stringResource(R.string.adv_not_connected_sentence), color = getAlertColor())
        Text(stringResource(R.string.adv_speed), Modifier.padding(top = 8.dp), color = getBorderColor())
        Text(formatPidValue(state, "0D"), Modifier.testTag("adv-live-speed"), color = valueColor(), fontSize = 42.sp)
        Text(stringResource(R.string.adv_rpm), Modifier.padding(top = 8.dp), color = getBorderColor())
        Text(formatPidValue(state, "0C"), Modifier.testTag("adv-live-rpm"), color = valueColor(), fontSize = 42.sp)
        // Remembering on bay keeps a single ConnectionAction instance for as long as the bay stays
        // the same.
        if (connected) textButton(stringResource(R.string.adv_disconnect), remember(bay) { ConnectionAction(bay, 8) })
        if (pack.isNotEmpty()) {
            sectionHeader(stringResource(R.string.adv_pack_live))
            for (entry in pack) {
                // A value that is not a number shows as empty text.
                val value = (entry["value"] as? Number)?.let { formatNumber(it.toDouble()) } ?: ""
                // trim drops the trailing space when the unit is missing. A missing name prints as
                // "null".
                Text("${entry["name"]} · $value ${entry["unit"] ?: ""}".trim(), Modifier.padding(vertical = 2.dp), color = valueColor())
            }
        }
        sectionHeader(stringResource(R.string.adv_supported))
        // An empty supported list shows a placeholder instead of an empty line.
        if (supported.isEmpty()) Text(stringResource(R.string.adv_no_pid_list), color = getMutedColor())
        else Text(wrapWithIsolates(supported.joinToString(" ")), color = getMutedColor())
    }
}

/** The sensors board: the catalog's groups for the car, then each reported PID with its state. */
@Composable
fun SensorsScreen(bay: ScanSession, state: BayState, generation: Int) {
    val store = bay.store
    // Keyed only on generation, so a change of make, model or year shows up here only after
    // generation changes.
    val groups = remember(generation) {
        ExpectedSensors.catalogGroups(store.make, store.model, store.year.toIntOrNull(), store.modelDecided)
    }
    val board = remember(generation, state) { bay.buildReport() }
    LazyColumn(Modifier.fillMaxSize()) {
        item { SensorsItem(bay, state, groups, board) }
        // Each report index gets a lazy item built by calling ComposableMapLambda(board, 0) with
        // the item scope and that index.
        items(board.size) { index -> ComposableMapLambda(board, 0)(this, index) }
    }
}
