package app.advanced

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.brand.brandImage
import app.auth.screens.bodyText
import app.auth.screens.formatNumber
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.getNoSignalColor
import app.auth.screens.pre
import app.auth.screens.screenTitle
import app.auth.screens.sectionHeader
import app.auth.screens.selectableButton
import app.brand.BrandKind
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.lastCrashText
import net.mivalin.elmbridge.obd.ExpectedSensors
import net.mivalin.elmbridge.obd.normalizeVin

object AdvancedScreens {

    /**
     * Trip stats: a start/stop button and the distance, fuel and odometer lines.
     */
    @Composable
    fun TripStats(bay: ScanSession, state: BayState) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_trip))
            bodyText(stringResource(R.string.adv_trip_lede, "A6"))
            selectableButton(
                stringResource(
                    if (state.tripRunning) R.string.adv_trip_stop else R.string.adv_trip_start
                ),
                { bay.toggleHoldService(state.tripRunning) },
            )
            Text(stringResource(R.string.adv_distance_line, state.tripDistance),
                color = getMutedColor(), fontSize = 20.sp)
            Text(stringResource(R.string.adv_fuel_line, state.tripFuel),
                color = getMutedColor(), fontSize = 20.sp)
            Text(stringResource(R.string.adv_odo_line, state.tripOdo),
                color = getMutedColor(), fontSize = 20.sp)
        }
    }

    /**
     * Latest numeric value for a PID, looked up in the current samples first and
     * then in the "pid_snapshot" list of the alert data.
     */
    fun findPidNumber(s: BayState, pid: String): Double? {
        (s.samples.lastOrNull {
            (it as? Map<*, *>)?.get("pid") == pid &&
                (it as Map<*, *>)["value"] is Number
        } as? Map<*, *>)?.let { return (it["value"] as Number).toDouble() }
        // No alerts, or a "pid_snapshot" entry that is missing or not a list, means no value.
        val snapshot = s.alerts?.get("pid_snapshot") as? List<*> ?: return null
        // The generic type is erased at runtime, so any map passes this filter. The last matching
        // entry wins.
        return (snapshot.filterIsInstance<Map<String, Any?>>().lastOrNull {
            it["pid"] == pid && it["value"] is Number
        })?.get("value")?.let { (it as Number).toDouble() }
    }

    /**
     * The PID's latest value with its unit, or the "not read" text when there is none.
     */
    @Composable
    fun formatPidValue(s: BayState, pid: String): String {
        val value = findPidNumber(s, pid) ?: return stringResource(R.string.adv_not_read)
        // The unit is searched separately from the value. The last sample for the PID is used even
        // if its value is not numeric, and the snapshot is checked only when that sample has no
        // unit.
        @Suppress("UNCHECKED_CAST")
        val unit = (s.samples.lastOrNull {
            (it as? Map<*, *>)?.get("pid") == pid
        } as? Map<String, Any?>)?.get("unit") ?: (s.alerts?.get("pid_snapshot") as? List<*>)
            ?.filterIsInstance<Map<String, Any?>>()?.lastOrNull { it["pid"] == pid }?.get("unit")
        // Trimming drops the trailing space when there is no unit. For example, 12.5 with no unit
        // gives "12.5".
        return "${formatNumber(value)} ${unit ?: ""}".trim()
    }

    // The server's pack note when there is one, else the note built from the stored vehicle.
    fun buildVehicleNote(bay: ScanSession, s: BayState): String {
        // A note that is only whitespace counts as absent.
        val note = s.serverPackNote.trim()
        if (note.isNotEmpty()) return note
        // A year that is not a number is passed as null.
        return ExpectedSensors.packNote(
            bay.store.make, bay.store.model, bay.store.year.toIntOrNull(), bay.store.modelDecided
        )
    }

    // Opens the system share sheet for a piece of text.
    fun shareText(context: Context, text: String, mimeType: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The chooser is a new Intent that does not carry the flags of the wrapped one, so
        // NEW_TASK is set again. Without it, starting from a non-Activity context fails.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // A row in the "value" state shows its value and unit; any other row shows its label.
    fun rowValueText(row: Map<String, Any?>): String {
        if (row["state"] == "value") {
            val raw = row["value"]
            // A value that is not a number is shown as its text, and a missing value is shown as
            // an empty string.
            val text = if (raw is Number) formatNumber(raw.toDouble()) else raw?.toString() ?: ""
            val unit = row["unit"]?.toString() ?: ""
            // A blank unit gives no trailing space.
            if (unit.isBlank()) return text
            return "$text $unit"
        }
        return row["label"]?.toString() ?: ""
    }

    /**
     * Unknown states fall back to the border color.
     */
    @Composable
    fun stateColor(state: String): Color = when (state) {
        "no_signal" -> getNoSignalColor()
        "value" -> getMutedColor()
        else -> getBorderColor()
    }

    /**
     * True when the raw VIN normalizes to the stored one.
     */
    fun vinMatches(storedVin: String?, raw: String): Boolean {
        // A blank value on either side never matches, even when both are blank.
        if (storedVin.isNullOrBlank() || raw.isBlank()) return false
        val parsed = normalizeVin(raw) ?: return false
        // The stored VIN is compared as it is, so it must already be in normalized form to match.
        return parsed.vin == storedVin
    }

    /**
     * App facts and version, the manual update check and the last stored crash report.
     */
    @Composable
    fun AboutScreen(bay: ScanSession) {
        val ctx = LocalContext.current
        val scope = rememberCoroutineScope()
        var checkMsg by remember { mutableStateOf("") }
        // The crash file is read only once while this screen stays in composition, not on every
        // recomposition.
        val crash = remember { lastCrashText(ctx.filesDir) }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_about))
            brandImage(Modifier.fillMaxWidth().wrapContentWidth().height(120.dp), BrandKind.Lockup)
            val version = stringResource(R.string.adv_version_line, "1.6.11", 31)
            Text(version, color = getMutedColor())
            Text(
                stringResource(R.string.adv_privacy),
                modifier = Modifier.padding(vertical = 8.dp),
                color = getMutedColor(),
            )
            // The URLs are wrapped so right-to-left text does not reorder them.
            val aboutObdb = stringResource(
                R.string.adv_about_obdb,
                wrapWithIsolates(stringResource(R.string.adv_url_obdb)),
                wrapWithIsolates(stringResource(R.string.adv_url_cc)),
            )
            Text(aboutObdb, modifier = Modifier.padding(bottom = 12.dp), color = getMutedColor())
            Text(
                stringResource(
                    R.string.adv_about_nhtsa,
                    wrapWithIsolates(stringResource(R.string.adv_url_nhtsa))
                ),
                color = getMutedColor(),
            )
            selectableButton(
                stringResource(R.string.adv_check_update),
                { scope.launch { checkMsg = bay.checkForUpdate(ctx) } },
            )
            if (!checkMsg.isBlank()) {
                Text(checkMsg, modifier = Modifier.padding(top = 8.dp), color = getMutedColor())
            }
            // The crash panel shows only when a crash report is stored on the phone.
            if (!crash.isNullOrBlank()) {
                sectionHeader(stringResource(R.string.adv_last_crash))
                Text(stringResource(R.string.adv_crash_stays), color = getBorderColor())
                pre(crash)
            }
        }
    }
}
