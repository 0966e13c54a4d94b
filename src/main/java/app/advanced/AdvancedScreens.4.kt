package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import net.mivalin.elmbridge.R
import app.auth.screens.ScanUtils
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.sectionHeader
import app.auth.screens.screenTitle
import app.session2.BayState
import app.ui3.Text
import app.ui.theme.wrapWithIsolates

object AdvancedScreens {

    // Draws the diagnostics view: stored, pending and permanent trouble codes,
    // the freeze frame and its PID snapshot.
    @Composable
    fun DiagnosticsContent(state: BayState) {
        val scan = state.scan
        // Entries that are not maps are dropped, and a missing or non-list "dtcs" gives an empty
        // list rather than an error.
        val dtcs = (scan?.get("dtcs") as? List<*>)
            ?.filterIsInstance<Map<String, Any?>>() ?: emptyList()
        val freezeFrame = scan?.get("freeze_frame") as? Map<String, Any?>

        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_nav_codes))
            if (scan == null) {
                Text(stringResource(R.string.adv_no_scan), color = getBorderColor())
            } else if (dtcs.isEmpty()) {
                Text(stringResource(R.string.adv_codes_none), color = getBorderColor())
            }
            // Only these three statuses are drawn, always in this order; a code with any other or
            // missing status is never shown.
            for (status in listOf("stored", "pending", "permanent")) {
                val group = dtcs.filter { it["status"] == status }
                if (group.isEmpty()) continue
                sectionHeader(
                    when (status) {
                        "stored" -> stringResource(R.string.adv_status_stored)
                        "pending" -> stringResource(R.string.adv_status_pending)
                        else -> stringResource(R.string.adv_status_permanent)
                    }
                )
                for (d in group) {
                    // Code and ECU id are wrapped in BiDi isolates.
                    val code = wrapWithIsolates(d["code"].toString())
                    val description = d["description"] ?: ""
                    Text(
                        stringResource(R.string.adv_pair, code, description),
                        color = getMutedColor(),
                    )
                    val ecu = d["ecu"]?.toString().orEmpty()
                    val ecuText =
                        if (ecu.isEmpty()) ecu else wrapWithIsolates(ecu)
                    Text(
                        ecuText,
                        color = getBorderColor(),
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
            // This section is drawn even when there is no scan, and then shows the no-freeze-frame
            // text.
            sectionHeader(stringResource(R.string.adv_freeze))
            if (freezeFrame == null) {
                Text(stringResource(R.string.adv_freeze_none), color = getBorderColor())
            } else {
                // The frame index is fixed at "0", so only a single freeze frame is ever shown.
                Text(stringResource(R.string.adv_frame, "0"), color = getMutedColor())
                val dtc = freezeFrame["dtc"]?.toString()
                // A blank DTC shows the "none" string instead of an empty isolated run.
                val dtcText = if (dtc.isNullOrBlank()) stringResource(R.string.adv_none)
                else wrapWithIsolates(dtc)
                Text(
                    stringResource(
                        R.string.adv_pair,
                        dtcText,
                        freezeFrame["description"] ?: ""
                    ),
                    color = getMutedColor(),
                )
                val pids = (freezeFrame["pid_snapshot"] as? List<*>)
                    ?.filterIsInstance<Map<String, Any?>>() ?: emptyList()
                if (pids.isEmpty()) {
                    Text(stringResource(R.string.adv_freeze_no_pids), color = getBorderColor())
                }
                // Looked up once and reused for every PID whose value is null.
                val notReturned = stringResource(R.string.adv_not_returned)
                for (p in pids) {
                    // Numbers of any type are widened to Double before formatting.
                    val value = when (val v = p["value"]) {
                        is Number -> ScanUtils.formatNumber(v.toDouble())
                        null -> notReturned
                        else -> v.toString() ?: notReturned
                    }
                    Text(
                        stringResource(
                            R.string.adv_snap_line,
                            wrapWithIsolates(p["pid"].toString()),
                            p["name"] ?: "",
                            value,
                            p["unit"] ?: ""
                        ),
                        color = getMutedColor(),
                    )
                }
            }
        }
    }

}
