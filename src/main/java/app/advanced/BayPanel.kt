/*
 * Draws a bay's sensor groups, its advisory summary and a raw trace viewer. BayPanel builds a
 * reading list with bay.buildReport and starts bay.refresh in an effect keyed on the vehicle
 * identity. It then lists either the bay's own catalogue groups or the expected ones, and ends
 * with AdvisoryPanel as the last lazy item. AdvisoryPanel reads state.lastScan for protocol, VIN,
 * MIL and DTCs, and takes three live readings from the reading list. RawTracePanel separately
 * lists the scan's "raw_trace" entries under a caption giving their count and encoded byte size.
 */
package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.auth.screens.bodyTextColor
import app.auth.screens.hintTextColor
import app.advanced.AdvancedScreens.rowValueText as formatReading
import app.advanced.AdvancedScreens.stateColor
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.json.Json
import net.mivalin.elmbridge.obd.ExpectedSensors

/**
 * Each group is drawn as its toString text. The advisory panel follows as one final lazy item.
 */
@Composable
fun BayPanel(bay: ScanSession, state: BayState, index: Int) {
    val store = bay.store
    val widget = state.catalogShown
    // The reading list is rebuilt whenever index or state changes, and it is passed to
    // AdvisoryPanel as its readings.
    val report = remember(index, state) { bay.buildReport() }
    // Any change to the node, the model decision, make, model, year or index restarts this effect
    // and cancels a refresh still running.
    LaunchedEffect(state.node, store.modelDecided, store.make, store.model, store.year, index) {
        bay.refresh(state)
    }
    // A bay without groups of its own falls back to the catalogue's expected groups.
    val groups = if (widget.isEmpty()) {
        // A year that isn't a whole number reaches the catalogue as null.
        ExpectedSensors.catalogGroups(store.make, store.model, store.year.toIntOrNull(), store.modelDecided)
    } else {
        widget
    }
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        items(groups.toList()) { group -> Text(group.toString()) }
        item { Column { AdvisoryPanel(state, report) } }
    }
}

/**
 * state supplies the last scan map, and list supplies the per-PID reading maps that BayPanel built
 * with buildReport.
 */
@Composable
fun AdvisoryPanel(state: BayState, list: List<Map<String, Any?>>) {
    // With no scan yet, only the hint is drawn and the rest of the panel is skipped.
    val report = state.lastScan ?: run {
        Text(
            stringResource(R.string.adv_no_scan),
            color = hintTextColor(),
        )
        return
    }

    // Machine values are wrapped in Unicode BiDi isolates so an RTL layout
    // direction can't scramble ASCII codes.
    val protocol = report["protocol"]?.toString() ?: ""
    // An empty protocol is left unwrapped, so no bare isolate marks are drawn.
    Text(if (protocol.isNotEmpty()) wrapWithIsolates(protocol) else protocol, color = bodyTextColor())
    // Any non-null VIN is stringified and wrapped, so an empty VIN string still gets isolate
    // marks, unlike protocol. A missing key shows the not-read text.
    val vin = report["vin"]?.let { wrapWithIsolates(it.toString()) } ?: run { stringResource(R.string.adv_not_read) }
    Text(
        stringResource(R.string.adv_vin_line, vin),
        color = bodyTextColor(),
    )
    // Anything other than a Boolean true or false, including a missing key, reads as not reported.
    val mil = report["mil"]
    Text(
        stringResource(R.string.adv_mil_line,
                if (mil == true) stringResource(R.string.adv_on)
                else if (mil == false) stringResource(R.string.adv_off)
                else stringResource(R.string.adv_not_reported)),
        color = bodyTextColor(),
    )
    // Live readings for PIDs 0C, 05 and 0D, when the report holds them.
    for (pid in listOf("0C", "05", "0D")) {
        // Only the first reading per PID is shown, and a missing PID adds no row.
        list.firstOrNull { it["pid"] == pid }?.let { reading ->
            val label = reading["name"] ?: ""
            // A missing name becomes "". The colour comes from stateColor of
            // reading["state"].toString(), so a missing state is passed in as the text "null".
            Text(
                stringResource(R.string.adv_pair, label, formatReading(reading)),
                color = stateColor(reading["state"].toString()),
            )
        }
    }
    // Stored DTCs.
    val codes = (report["dtcs"] as? List<*>)
        ?.mapNotNull { it as? Map<*, *> }
        ?.filter { it["status"] == "stored" }
        ?.map { it["code"] }
        ?: emptyList()
    // Non-map entries are dropped and only status "stored" is kept. For example, dtcs [{code
    // P0300, status stored}, {code P0171, status pending}] shows just P0300. A stored entry
    // without a code is joined as "null".
    val storedText = if (codes.isEmpty()) {
        stringResource(R.string.adv_none)
    } else {
        // DTC codes are LTR identifiers that must survive an RTL layout
        // direction intact.
        wrapWithIsolates(codes.joinToString(", "))
    }
    Text(
        stringResource(R.string.adv_stored_line, storedText),
        color = bodyTextColor(),
    )
}

/** Lists the report's raw trace together with its entry count and encoded size. */
@Composable
fun RawTracePanel(state: BayState) {
    // A missing or non-list raw_trace gives an empty list, so the caption reads 0 entries and the
    // encoded size of an empty list.
    val raw = (state.lastScan?.get("raw_trace") as? List<*>) ?: emptyList<Any?>()
    val size = try {
        // Size counts UTF-8 bytes of the encoded trace, not characters: "é" counts as 2.
        Json.encode(raw).toByteArray(Charsets.UTF_8).size
    } catch (e: Exception) {
        // When encoding fails, a size of 0 is shown rather than dropping the panel.
        0
    }
    // Remembering the lambda on state, size and raw hands LazyColumn the same content instance
    // until one of those keys changes.
    val content = remember(state, size, raw) {
        { scope: LazyListScope ->
            scope.item(key = "cap") {
                Text(wrapWithIsolates(stringResource(R.string.sd_trace_full, raw.size, size)))
            }
            // Rows are keyed by position, so the key of an entry moves if earlier entries are
            // removed.
            scope.items(raw.size, key = { index: Int -> index }) { i ->
                val entry = raw[i] as? Map<*, *>
                if (entry == null) {
                    // Entries that aren't maps are shown as their plain string form.
                    Text(wrapWithIsolates(raw[i].toString()))
                } else {
                    // Map entries render as "cmd -> resp". A missing cmd or resp prints as "null".
                    Text(wrapWithIsolates("${entry["cmd"]} -> ${entry["resp"]}"))
                }
            }
        }
    }
    LazyColumn(modifier = Modifier.fillMaxWidth(), content = content)
}
