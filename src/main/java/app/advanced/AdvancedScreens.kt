/*
 * Builds the Compose screens of an advanced OBD panel. Each screen draws from one BayState
 * snapshot and sends button presses to a ScanSession or to the action objects built from it. Most
 * data comes from loosely typed maps in state.scan, state.reading and state.samples. These maps
 * are read with safe casts, so a missing or wrongly typed entry shows a "none" or "not read" text
 * instead of failing. Text that comes from the vehicle or the user, such as codes, PIDs, URLs and
 * ECU ids, is wrapped in BiDi isolates. Form fields live in remembered state; some are keyed on a
 * counter from the caller (resetKey, screenBuild, changed), so increasing the counter reloads or
 * clears them.
 */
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
import net.mivalin.elmbridge.data.LogExport
import net.mivalin.elmbridge.obd.ExpectedSensors
import net.mivalin.elmbridge.obd.ReadPlan
import net.mivalin.elmbridge.obd.WIFI_PORT
import net.mivalin.elmbridge.obd.normalizeVin
import androidx.compose.foundation.layout.Row
import app.auth.screens.SelectField
import app.auth.screens.getAlertColor
import app.auth.screens.getTextColor
import app.auth.screens.labeledInput
import app.auth.screens.textButton
import net.mivalin.elmbridge.data.AlertSpec
import net.mivalin.elmbridge.obd.hasDecoder
import net.mivalin.elmbridge.obd.supportedFromHex
import app.advanced.ObdLists
import app.advanced.ObdLists.repairReasons
import app.advanced.AdvancedScreens.ReadinessRow as monitorRow
import app.advanced.AdvancedScreens.rowValueText as stateLine
import app.scan2.StringUtils
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import app.auth.screens.buildPalette
import app.auth.screens.labeledSwitch
import app.auth.screens.trendChart
import net.mivalin.elmbridge.obd.chartPoints
import androidx.compose.ui.text.font.FontFamily
import app.auth.screens.ScanUtils
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.LaunchedEffect
import app.auth.screens.caption
import app.auth.screens.getCardColor
import app.auth.screens.getSelectedColor
import app.ui.theme.ProvideLayoutDirection
import net.mivalin.elmbridge.data.Store
import components.BodyLine
import components.LabeledButton
import components.LabeledTextField
import components.PrimaryButton
import components.RawDetails
import components.SectionHeading
import components.SelectField
import components.concerningColor
import components.formatValue
import components.mutedColor
import components.rawColor
import net.mivalin.elmbridge.data.PidSpec
import net.mivalin.elmbridge.obd.Formula
import androidx.compose.foundation.layout.Arrangement
import app.auth.screens.Components
import app.auth.screens.OptionField
import net.mivalin.elmbridge.obd.ReadinessGroups
import net.mivalin.elmbridge.obd.SensorBoard
import net.mivalin.elmbridge.obd.groupReadiness

/**
 * Holds no properties: every value shown comes from the arguments, from the ScanSession's store or
 * from state remembered inside each composable.
 */
object AdvancedScreens {
    /**
     * Trip stats: a start/stop button and the distance, fuel and odometer lines.
     */
    @Composable
    fun TripStats(bay: ScanSession, state: BayState) {
        // The column scrolls vertically so the three large value lines stay reachable on short
        // screens.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_trip))
            bodyText(stringResource(R.string.adv_trip_lede, "A6"))
            // The label follows state.tripRunning from the snapshot. The click passes that same
            // snapshot to toggleTrip, so the label changes only when a new state with the flag
            // flipped arrives.
            selectableButton(
                stringResource(
                    if (state.tripRunning) R.string.adv_trip_stop else R.string.adv_trip_start
                ),
                { bay.toggleTrip(state) },
            )
            // Distance, fuel and odometer go in as raw format arguments; how they read depends
            // only on the string resources.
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
     * then in the "pid_snapshot" list of the last scan.
     */
    fun findPidNumber(s: BayState, pid: String): Double? {
        (s.samples.lastOrNull {
            (it as? Map<*, *>)?.get("pid") == pid &&
                (it as Map<*, *>)["value"] is Number
        } as? Map<*, *>)?.let { return (it["value"] as Number).toDouble() }
        // No scan, or a "pid_snapshot" entry that is missing or not a list, means no value.
        val snapshot = s.scan?.get("pid_snapshot") as? List<*> ?: return null
        // Non-map entries are dropped, and the last entry with this PID and a numeric value wins.
        // Example: [{pid "0C", value 800}, {pid "0C", value "n/a"}] gives 800.0. A matching
        // numeric live sample found above always beats the snapshot.
        return (snapshot.filterIsInstance<Map<String, Any?>>().lastOrNull {
            it["pid"] == pid && it["value"] is Number
        })?.get("value")?.let { (it as Number).toDouble() }
    }

    /**
     * The PID's latest value with its unit, or the "not read" text when there is none.
     */
    @Composable
    fun formatPidValue(s: BayState, pid: String): String {
        // Returns at once when there is no numeric value, so a unit alone is never shown.
        val value = findPidNumber(s, pid) ?: return stringResource(R.string.adv_not_read)
        // The unit lookup is separate from the value lookup. It takes the last sample with this
        // PID even if that sample's value is not numeric, and only falls back to the snapshot when
        // no sample has the PID.
        val unit = s.samples.lastOrNull {
            (it as? Map<*, *>)?.get("pid") == pid
        }?.get("unit") ?: (s.scan?.get("pid_snapshot") as? List<*>)
            ?.filterIsInstance<Map<String, Any?>>()?.lastOrNull { it["pid"] == pid }?.get("unit")
        // trim removes the trailing space left by a missing unit, so a value without a unit shows
        // only the formatNumber text.
        return "${formatNumber(value)} ${unit ?: ""}".trim()
    }

    // The server's pack note when there is one, else the note built from the stored vehicle.
    fun buildVehicleNote(bay: ScanSession, s: BayState): String {
        // A note made only of whitespace counts as absent, so the vehicle-based note is built
        // instead.
        val note = s.serverPackNote.trim()
        if (note.isNotEmpty()) return note
        // The stored year is parsed with toIntOrNull, so an empty or non-numeric year reaches
        // packNote as null.
        return ExpectedSensors.packNote(
            bay.store.make, bay.store.model, bay.store.year.toIntOrNull(), bay.store.modelDecided
        )
    }

    // Opens the system share sheet for a piece of text.
    fun shareText(context: Context, text: String, mimeType: String) {
        // ACTION_SEND with the text in EXTRA_TEXT. The receiving app is chosen by the user in the
        // chooser below.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // NEW_TASK lets this start from a context that is not an Activity. The chooser wrapper
        // gets the same flag, because that is the intent actually started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The chooser has a null title, so the system's default title is used.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Shares the live samples as CSV or JSON through the system share sheet. */
    fun shareLog(context: Context, state: BayState, format: String) {
        // Only the exact string "csv" gives CSV; any other format value, including a typo, exports
        // JSON.
        if (format == "csv") shareText(context, LogExport.csv(state.samples), "text/csv")
        else shareText(context, LogExport.json(state.samples), "application/json")
    }

    /** Where the read's plan comes from: the selected profile, and the protocol it asks for. */
    @Composable
    private fun readSource(bay: ScanSession, state: BayState): String {
        // With no selected profile, listOfNotNull drops the name and only the protocol line
        // remains.
        val profile = bay.findSelectedProfile()
        // A blank protocol shows the localized "auto" text; a real protocol is wrapped in isolates
        // first. The two parts are joined with a middle dot.
        val protocol = profile?.protocol?.takeIf { it.isNotBlank() }?.let { wrapWithIsolates(it) }
            ?: stringResource(R.string.adv_protocol_auto)
        return listOfNotNull(profile?.name, stringResource(R.string.adv_protocol_line, protocol)).joinToString(" · ")
    }

    /** What the next read asks for: the PID sets, the expected PIDs, the custom PIDs and the signal pack. */
    @Composable
    private fun readPlanList(state: BayState, plan: ReadPlan) {
        sectionHeader(stringResource(R.string.adv_profiles))
        // A null set list shows the "auto" text; an empty but non-null list shows an empty line.
        Text(plan.sets?.joinToString(", ") ?: stringResource(R.string.adv_protocol_auto), color = getBorderColor())
        sectionHeader(stringResource(R.string.adv_sensors))
        // All expected PIDs share one isolate, joined by spaces, so their order survives
        // right-to-left layouts.
        Text(
            if (plan.expectedPids.isEmpty()) stringResource(R.string.adv_none) else wrapWithIsolates(plan.expectedPids.joinToString(" ")),
            color = getBorderColor(),
        )
        // The custom PID section is left out entirely when the plan has none.
        if (plan.customPids.isNotEmpty()) {
            sectionHeader(stringResource(R.string.adv_pids))
            for (c in plan.customPids) {
                // Mode and PID are joined with no separator, e.g. mode "22" and pid "F190" show as
                // "22F190", followed by the name or an empty string.
                Text(stringResource(R.string.adv_pair, wrapWithIsolates("${c["mode"]}${c["pid"]}"), c["name"] ?: ""), color = getMutedColor())
            }
        }
        sectionHeader(stringResource(R.string.adv_pack_live))
        // The pack's slug is shown, or the "none" text when the plan carries no pack.
        Text(plan.pack?.let { wrapWithIsolates(it.slug) } ?: stringResource(R.string.adv_none), color = getBorderColor())
    }

    // A row in the "value" state shows its value and unit; any other row shows its label.
    fun rowValueText(row: Map<String, Any?>): String {
        // Only the exact state "value" shows a reading; every other state, including a missing
        // one, shows the row's label or an empty string.
        if (row["state"] == "value") {
            val raw = row["value"]
            // Numbers go through formatNumber; any other value is shown with toString, and a null
            // value becomes empty.
            val text = if (raw is Number) formatNumber(raw.toDouble()) else raw?.toString() ?: ""
            val unit = row["unit"]?.toString() ?: ""
            // A blank unit gives the bare value. Example: {state "value", value 3, unit "V"} gives
            // formatNumber(3.0) followed by " V".
            if (unit.isBlank()) return text
            return "$text $unit"
        }
        return row["label"]?.toString() ?: ""
    }

    /**
     * Only "no_signal" and "value" have their own colours; any other string, including "null" from
     * a missing state, gets the border colour.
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
        // A null or blank stored VIN, or blank raw input, never matches.
        if (storedVin.isNullOrBlank() || raw.isBlank()) return false
        // When normalizeVin cannot parse the input it returns null, and that counts as no match.
        val parsed = normalizeVin(raw) ?: return false
        // The stored VIN is compared as it is, without being normalized, and the comparison is
        // case-sensitive.
        return parsed.vin == storedVin
    }

    /**
     * App facts and version, the manual update check and the last stored crash report.
     */
    @Composable
    fun AboutScreen(bay: ScanSession) {
        val ctx = LocalContext.current
        val scope = rememberCoroutineScope()
        // Starts empty, so no update message shows until the first check finishes.
        var checkMsg by remember { mutableStateOf("") }
        // Read once when the screen first enters composition. A crash report written while the
        // screen is open only shows after the screen is composed again from scratch.
        val crash = remember { lastCrashText(ctx.filesDir) }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_about))
            brandImage(Modifier.fillMaxWidth().wrapContentWidth().height(120.dp), BrandKind.Lockup)
            // The version values are fixed literals passed to the string resource rather than read
            // from the installed package.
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
            // The check runs in the composable's coroutine scope. Leaving the screen cancels it,
            // and a finished check replaces the message shown below.
            selectableButton(
                stringResource(R.string.adv_check_update),
                { scope.launch { checkMsg = bay.checkForUpdate(ctx) } },
            )
            // A blank result from checkForUpdate hides the message line again.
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

    @Composable
    fun drawAccelerationSection(bay: ScanSession, state: BayState) {
        // Both labels are read once and used twice: inside the lede and as the headings above
        // their values.
        val accel100 = stringResource(R.string.adv_accel_100)
        val accel60 = stringResource(R.string.adv_accel_60)
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_accel))
            bodyText(stringResource(R.string.adv_accel_lede, accel100, accel60))
            val start = stringResource(R.string.adv_accel_start)
            // The action is remembered per bay, so the same instance is reused across
            // recompositions. Its integer argument is passed as given.
            val onStart = remember(bay) { ConnectionAction(bay, 3) }
            // The third argument is true only while state.busy is empty, the same condition the
            // connect buttons pass as enabled.
            selectableButton(start, onStart, state.busy.isEmpty())

            Text(text = accel100, color = getBorderColor())
            // A blank measurement shows the "not measured" text instead of an empty line.
            val accel100Value = state.accel100
            Text(
                text = if (accel100Value.isBlank()) stringResource(R.string.adv_not_measured) else accel100Value,
                color = getMutedColor(),
                fontSize = 28.sp
            )
            val accel60Value = state.accel60
            Text(text = accel60, modifier = Modifier.padding(top = 12.dp), color = getBorderColor())
            Text(
                text = if (accel60Value.isBlank()) stringResource(R.string.adv_not_measured) else accel60Value,
                color = getMutedColor(),
                fontSize = 28.sp
            )
        }
    }

    @Composable
    fun drawAlertRow(bay: ScanSession, spec: AlertSpec, index: Int, list: List<String>) {
        // The editable copies are keyed on the alert id and the screen index. They reset when a
        // different alert lands in this slot or the index changes, and otherwise keep unsaved
        // edits across recompositions.
        var op by remember(spec.id, index) { mutableStateOf(spec.op) }
        var threshold by remember(spec.id, index) { mutableStateOf(StringUtils.format(spec.threshold)) }
        var pid by remember(spec.id, index) { mutableStateOf(spec.pid) }

        // This header always shows the stored spec's PID and operator, not the local edits, so it
        // changes only after an update is stored.
        Text(
            stringResource(R.string.adv_pair, spec.pid.wrapWithIsolates(), spec.op),
            color = getMutedColor()
        )
        // The test tag includes the alert id, so each row's PID field can be told apart.
        SelectField(stringResource(R.string.adv_pid), pid, ObdLists.mergeWithCurrent(pid, list), onValueChange = { pid = it }, testTag = "adv-alert-pid-${spec.id}")
        Row {
            val gtLabel = stringResource(R.string.adv_gt)
            val onGt = { op = "gt" }
            textButton(gtLabel, onGt)
            val ltLabel = stringResource(R.string.adv_lt)
            val onLt = { op = "lt" }
            textButton(ltLabel, onLt)
        }
        // Any operator other than exactly "gt" is shown with the "less than" label.
        Text(if (op == "gt") stringResource(R.string.adv_gt) else stringResource(R.string.adv_lt), color = getTextColor())
        // The threshold stays text while it is edited and is handed to AlertUpdateAction as a
        // string.
        labeledInput(stringResource(R.string.adv_threshold), threshold, { threshold = it }, numeric = true)
        val updateLabel = stringResource(R.string.adv_alert_update)
        // Keyed on every value it captures. Without these keys the remembered action would keep
        // the first threshold, operator and PID and store stale values.
        val onUpdate = remember(
            threshold,
            bay,
            spec,
            op,
            pid
        ) { AlertUpdateAction(bay, spec, threshold, op, pid) }
        selectableButton(updateLabel, onUpdate)

        val removeLabel = stringResource(R.string.adv_remove)
        // Remove is rebuilt only when the bay or the spec changes; it takes no edited values.
        val onRemove = remember(bay, spec
        ) { { bay.removeAlert(spec) } }
        textButton(removeLabel, onRemove)
    }

    @Composable
    fun drawAdvancedAlerts(bay: ScanSession, state: BayState, index: Int) {
        var newPid by remember { mutableStateOf("") }
        var newOp by remember { mutableStateOf("gt") }
        // A new alert starts as "greater than 100" with no PID chosen.
        var newThreshold by remember { mutableStateOf("100") }
        // The hex bitmap is turned into PID numbers. Only PIDs with a decoder are kept; they are
        // sorted numerically and formatted as two uppercase hex digits, e.g. 12 gives "0C" and 255
        // gives "FF". A missing bitmap is passed as an empty string.
        val alertPidOptions = supportedFromHex(state.scan?.get("supported_pid_bitmap_hex")?.toString() ?: "")
            .filter { hasDecoder(it) }
            .sorted()
            .map { String.format(java.util.Locale.US, "%02X", it) }
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_alerts))
            // Each string in state.alerts is shown in the alert colour above the editable rows.
            state.alerts.forEach { Text(it, color = getAlertColor()) }

            // Every stored alert gets its own row. The screen index is passed through and used
            // there as a remember key.
            bay.store.alerts.forEach { spec -> drawAlertRow(bay, spec, index, alertPidOptions) }
            SelectField(stringResource(R.string.adv_pid), newPid, ObdLists.mergeWithCurrent(newPid, alertPidOptions), onValueChange = { newPid = it }, testTag = "adv-alert-pid")
            Row {
                val gtLabel = stringResource(R.string.adv_gt)
                val onGt = { newOp = "gt" }
                textButton(gtLabel, onGt)
                val ltLabel = stringResource(R.string.adv_lt)
                val onLt = { newOp = "lt" }
                textButton(ltLabel, onLt)
            }
            Text(if (newOp == "gt") stringResource(R.string.adv_gt) else stringResource(R.string.adv_lt), color = getTextColor())
            labeledInput(stringResource(R.string.adv_threshold), newThreshold, { newThreshold = it }, numeric = true)
            val saveLabel = stringResource(R.string.adv_alert_save)
            // Keyed on the new values so the save action captures what is currently typed. The
            // fields are not cleared after saving.
            val onSave = remember(bay, newThreshold, newPid, newOp
            ) { VehicleActions(bay, newThreshold, newPid, newOp, 2) }
            selectableButton(saveLabel, onSave)
        }
    }

    // Advanced charts screen and mode-04 clear screen.
    @Composable
    fun ChartsScreen(state: BayState) {
        val samples = state.samples
        // PIDs keep the order in which they first appear in the samples, with duplicates and
        // missing PIDs dropped.
        val pids = samples.map { it["pid"]?.toString() }.filterNotNull().distinct()
        // Keyed on the PID list, so the selection resets to the first three PIDs whenever the list
        // changes. Example: [0C, 0D, 05, 0F] selects 0C, 0D and 05.
        val selected = remember(pids) { mutableStateOf(pids.take(3).toSet()) }
        // Not keyed, so the layout choice survives changes in the samples.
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
            // With no PIDs only this note is added; the switch list and the charts below then
            // render from empty lists.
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
                // With the flag false, every selected series goes into one trendChart in the same
                // order as the swatches.
                val series = ordered.map { chartPoints(samples, it) }
                trendChart(series)
            } else {
                // With the flag true, each selected PID gets its own heading and a chart of its
                // own.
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
        // Starts from the store's user id and is reloaded from it whenever resetKey changes.
        val user = remember(resetKey) { mutableStateOf(bay.store.userId) }
        // Consent has no key, so it survives a resetKey change while reason and user are reset.
        val consent = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_clear))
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
                    // Sends "04" with the reason, user id and consent exactly as entered. The
                    // button is enabled only while state.activeCommand is empty.
                    bay.sendCommand("04", reason.value, user.value, consent.value)
                },
                state.activeCommand.isEmpty(),
                true
            )
        }
    }

    // Draws the diagnostics view: stored, pending and permanent trouble codes,
    // the freeze frame and its PID snapshot.
    @Composable
    fun DiagnosticsContent(state: BayState) {
        val scan = state.scan
        // Non-map entries are dropped; a missing or non-list "dtcs" gives no codes.
        val dtcs = (scan?.get("dtcs") as? List<*>)
            ?.filterIsInstance<Map<String, Any?>>() ?: emptyList()
        // A freeze frame that is not a map is treated as absent.
        val freezeFrame = scan?.get("freeze_frame") as? Map<String, Any?>

        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_nav_codes))
            // "No scan" and "no codes" are separate messages; with a scan that has codes, neither
            // is shown.
            if (scan == null) {
                Text(stringResource(R.string.adv_no_scan), color = getBorderColor())
            } else if (dtcs.isEmpty()) {
                Text(stringResource(R.string.adv_codes_none), color = getBorderColor())
            }
            // Groups are drawn in a fixed order. A code whose status is none of the three is never
            // shown.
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
                    // An empty ECU id is not wrapped, so the line stays empty rather than holding
                    // only isolate marks.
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
            sectionHeader(stringResource(R.string.adv_freeze))
            if (freezeFrame == null) {
                Text(stringResource(R.string.adv_freeze_none), color = getBorderColor())
            } else {
                // The frame number is always passed as "0".
                Text(stringResource(R.string.adv_frame, "0"), color = getMutedColor())
                val dtc = freezeFrame["dtc"]?.toString()
                // A missing or blank frame code shows the "none" text.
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
                // Snapshot entries that are not maps are dropped, as with the codes above.
                val pids = (freezeFrame["pid_snapshot"] as? List<*>)
                    ?.filterIsInstance<Map<String, Any?>>() ?: emptyList()
                if (pids.isEmpty()) {
                    Text(stringResource(R.string.adv_freeze_no_pids), color = getBorderColor())
                }
                val notReturned = stringResource(R.string.adv_not_returned)
                for (p in pids) {
                    // Numbers are formatted, null shows "not returned", and any other value is
                    // shown with toString.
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

    // Connection options and desk settings of the advanced panel.
    @Composable
    fun ConnectOptions(bay: ScanSession,state: BayState){
        val context=LocalContext.current
        var manualWifi by remember{mutableStateOf("")}
        // The permission result is ignored; devices are refreshed whether or not permission was
        // granted.
        val permissionLauncher=rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){bay.refreshDevices()}
        // Keyed on Unit, so devices are requested once each time the screen enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit){bay.requestDevices(context,permissionLauncher)}
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())){
            screenTitle(stringResource(R.string.adv_next_connect))
            bodyText(stringResource(R.string.adv_connect_lede))
            // The status line gets the card colour only when the status is exactly "connected".
            val statusColor=if(state.status=="connected")getCardColor() else getMutedColor()
            Text(state.detail,color=statusColor)
            if(state.identity.isNotBlank())Text(state.identity,Modifier.padding(bottom=8.dp),color=getBorderColor())
            sectionHeader(stringResource(R.string.adv_bt))
            // "No devices" and "no adapter among paired devices" are exclusive. When paired
            // devices exist, neither message shows.
            if(state.paired.isEmpty() && state.other.isEmpty())
                Text(stringResource(R.string.adv_bt_none),color=getBorderColor())
            if(state.paired.isEmpty() && state.other.isNotEmpty())
                Text(stringResource(R.string.adv_bt_no_elm),color=getBorderColor())
            // The first value of each pair is shown as the name; the second is shown as a caption
            // and passed to connectBluetooth.
            for(device in state.paired){
                Text(device.first,color=getMutedColor())
                caption(device.second)
                selectableButton(stringResource(R.string.adv_connect_action),
                    remember(bay,device.second){{bay.connectBluetooth(device.second)}},enabled=state.busy.isEmpty())
            }
            // Devices that do not look like an adapter stay behind a toggle.
            if(state.other.isNotEmpty()){
                // Remembered inside the condition, so if the other-devices list empties and fills
                // again, the toggle starts hidden again.
                var showingForeign by remember{mutableStateOf(false)}
                textButton(
                    stringResource(if(showingForeign)R.string.adv_bt_hide_other else R.string.adv_bt_other),
                    remember{{showingForeign=!showingForeign}}
                )
                if(showingForeign){
                    Text(stringResource(R.string.adv_bt_not_named),color=getBorderColor())
                    for(device in state.other){
                        Text(device.first,color=getMutedColor())
                        caption(device.second)
                        selectableButton(stringResource(R.string.adv_connect_action),
                            remember(bay,device.second){{bay.connectBluetooth(device.second)}},enabled=state.busy.isEmpty())
                    }
                }
            }
            sectionHeader(stringResource(R.string.adv_wifi))
            bodyText(stringResource(R.string.adv_wifi_port,WIFI_PORT.toString()))
            ProvideLayoutDirection{
                OutlinedTextField(value=manualWifi,onValueChange={manualWifi=it},modifier=Modifier.fillMaxWidth(),singleLine=true,
                    placeholder={Text(stringResource(R.string.adv_wifi_hint))})
            }
            selectableButton(stringResource(R.string.adv_connect_action),
                remember(bay){{bay.connectWifi(manualWifi)}},enabled=state.busy.isEmpty())
            sectionHeader(stringResource(R.string.adv_usb))
            if(state.usb.isEmpty())Text(stringResource(R.string.adv_usb_none),color=getBorderColor())
            for(device in state.usb){
                Text(device.first,color=getMutedColor())
                // USB connects also need the context; the device's first value is its only visible
                // label.
                selectableButton(stringResource(R.string.adv_connect_action),
                    remember(context,bay,device.second){{bay.connectUsb(context,device.second)}},enabled=state.busy.isEmpty())
            }
            sectionHeader(stringResource(R.string.adv_ble))
            bodyText(stringResource(R.string.adv_ble_lede))
            // The BLE scan shares the busy check with the connect buttons; found devices appear
            // from state.ble below.
            selectableButton(stringResource(R.string.adv_scan),
                remember(bay){{bay.scanBle()}},enabled=state.busy.isEmpty())
            for(device in state.ble){
                Text(device.first,color=getMutedColor())
                caption(device.second)
                selectableButton(stringResource(R.string.adv_connect_action),
                    remember(bay,device.second){{bay.connectBle(device.second)}},enabled=state.busy.isEmpty())
            }
            // Disconnect shows only while connected and, unlike the other buttons, is not disabled
            // while busy.
            if(state.status=="connected")
                selectableButton(stringResource(R.string.adv_disconnect),
                    remember(bay){{bay.disconnect()}})
            sectionHeader(stringResource(R.string.adv_clones))
            Text(stringResource(R.string.adv_clones_body),color=getSelectedColor())
            sectionHeader(stringResource(R.string.adv_limits))
            Text(stringResource(R.string.adv_limits_body),Modifier.padding(bottom=24.dp),color=getMutedColor())
        }
    }

    @Composable
    fun DeskSettings(bay: ScanSession,state: BayState,screenBuild: Int){
        val store: Store=bay.store
        // Read again from the store whenever screenBuild changes.
        val urlState=remember(screenBuild){mutableStateOf(store.deskUrl)}
        var url by urlState
        // The token field always starts empty and is never filled from the store.
        var token by remember{mutableStateOf("")}
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())){
            screenTitle(stringResource(R.string.adv_desk))
            ProvideLayoutDirection{
                OutlinedTextField(url,{url=it},label={Text(stringResource(R.string.adv_desk_url))},
                    modifier=Modifier.fillMaxWidth(),singleLine=true)
            }
            // The lambda reads url through the remembered delegate, so it saves the current text
            // even though it is keyed only on bay and urlState.
            selectableButton(stringResource(R.string.adv_save_url),remember(bay,urlState){{bay.saveDeskUrl(url)}})
            // Shows that a token is saved, never the token itself.
            if(store.token().isNotEmpty())Text(stringResource(R.string.adv_token_saved),color=getCardColor())
            // Input is hidden as a password field.
            labeledInput(stringResource(R.string.adv_workshop_token),token,{token=it},password=true)
            // After saving, the field is cleared so the token does not stay on screen.
            selectableButton(stringResource(R.string.adv_save_token),remember(bay){{bay.saveToken(token);token=""}})
            // Remove shows only when the store reports a saved token, and it also clears any
            // half-typed token.
            if(store.token().isNotEmpty())textButton(stringResource(R.string.adv_remove_token),
                remember(bay){{bay.removeToken();token=""}})
            // Upload is disabled while state.busy is not empty; its result appears through
            // state.uploadNote.
            selectableButton(stringResource(R.string.adv_next_upload),remember(bay){{bay.upload()}},enabled=state.busy.isEmpty())
            if(state.uploadNote.isNotBlank())Text(state.uploadNote,Modifier.padding(top=8.dp),color=getMutedColor())
        }
    }

    /** Mode 06 test results from the last scan, each with its limits and raw bytes. */
    @Composable
    fun Mode06(state: BayState) {
        val raw = state.scan?.get("mode06")
        // A missing or non-list "mode06" gives no rows, and non-map entries are skipped.
        val rows = (raw as? List<*>)?.mapNotNull { it as? Map<*, *> }.orEmpty()
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            SectionHeading(stringResource(R.string.adv_mode06))
            if (rows.isEmpty()) Text(
                stringResource(R.string.adv_mode06_none),
                color = rawColor(),
            )
            // A row without a numeric value shows its scaling text, or the raw label.
            val raws = stringResource(R.string.adv_raw)
            // A numeric value is formatted; otherwise the scaling text is used, or the raw label
            // when scaling is missing too.
            rows.forEach { row ->
                val reading = when (val value = row["value"]) {
                    is Number -> formatValue(value.toDouble())
                    else -> row["scaling"]?.toString() ?: raws
                }
                Text(
                    stringResource(
                        R.string.adv_mode06_row,
                        wrapWithIsolates(row["mid"].toString()),
                        wrapWithIsolates((row["tid"] ?: "—").toString()),
                        reading,
                        row["unit"] ?: "",
                    ),
                    color = mutedColor(),
                )
                Text(
                    stringResource(
                        R.string.adv_mode06_limits,
                        row["minimum"] ?: "—",
                        row["maximum"] ?: "—",
                        wrapWithIsolates((row["ecu"] ?: "").toString()),
                    ),
                    color = rawColor(),
                    fontSize = 12.sp,
                )
                // A row without raw bytes passes an empty string.
                RawDetails(row["raw"]?.toString().orEmpty())
            }
        }
    }

    @Composable
    fun ReadinessRow(row: Map<*, *>) {
        // Only supported == true counts as supported, so a missing or non-boolean flag reads as
        // unsupported. Example: {supported true, ready null} is "not_ready".
        val k =
            when {
                row["supported"] != true -> "unsupported"
                row["ready"] == true -> "ready"
                else -> "not_ready"
            }
        val state = stringResource(
            when (k) {
                "unsupported" -> R.string.adv_not_supported
                "ready" -> R.string.adv_ready_state
                else -> R.string.adv_not_ready
            },
        )
        Text(
            stringResource(R.string.adv_pair, row["name"] ?: "", state),
            color = when (k) {
                "not_ready" -> concerningColor()
                else -> mutedColor()
            },
        )
    }

    @Composable
    fun PidEditor(
        bay: ScanSession,
        state: BayState,
        index: Int,
    ) {
        val s = bay.store
        // This context is passed to saveAdvanced.
        val base = androidx.compose.ui.platform.LocalContext.current
        val name = remember { mutableStateOf("") }
        val header = remember { mutableStateOf("") }
        // New PIDs default to mode "01" and formula "A".
        val mode = remember { mutableStateOf("01") }
        val pid = remember { mutableStateOf("") }
        val formula = remember { mutableStateOf("A") }
        val unit = remember { mutableStateOf("") }
        val saveError = remember { mutableStateOf("") }
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            SectionHeading(stringResource(R.string.adv_pids))
            BodyLine(stringResource(R.string.adv_pids_lede))
            // Store customs, job customs and state customs are concatenated without removing
            // duplicates. The list is remembered on index and state, so a store change alone does
            // not refresh it until one of those keys changes.
            remember(index, state) { s.customs.plus(s.jobCustoms).plus(state.pidCustoms) }.forEach { c ->
                // The latest read for this PID and mode supplies the bytes.
                val hex =
                    (state.scan?.get("custom_reads") as? List<*>)
                        ?.mapNotNull { it as? Map<*, *> }
                        ?.lastOrNull {
                            // Mode and PID match case-insensitively and the last matching read
                            // wins. With no custom_reads or no match, hex is empty.
                            it["pid"]?.toString().equals(c.pid, ignoreCase = true) &&
                                it["mode"]?.toString().equals(c.mode, ignoreCase = true)
                        }?.let { it["data_hex"]?.toString() }
                        .orEmpty()
                // The formula is applied even to empty hex; the text below checks for empty hex
                // first, so "no bytes" wins over any formula result.
                val r = Formula.apply(c.formula, hex)
                Text(
                    stringResource(
                        R.string.adv_pair,
                        wrapWithIsolates(c.mode + c.pid),
                        c.name,
                    ),
                    color = mutedColor(),
                )
                Text(
                    when {
                        hex.isEmpty() -> stringResource(R.string.adv_no_bytes)
                        // A successful result with a null value shows as 0.0.
                        r.ok -> stringResource(
                            R.string.adv_value_unit,
                            formatValue(r.value ?: 0.0),
                            c.unit,
                        )
                        else -> stringResource(R.string.adv_unsupported)
                    },
                    color = if (r.ok) mutedColor() else concerningColor(),
                )
                LabeledButton(stringResource(R.string.adv_pid_remove)) { bay.removePid(c) }
            }
            LabeledTextField(stringResource(R.string.adv_name), name.value, onChange = { name.value = it })
            LabeledTextField(stringResource(R.string.adv_header), header.value, onChange = { header.value = it })
            SelectField(
                stringResource(R.string.adv_mode),
                mode.value,
                ObdLists.modeOptions,
                onSelect = { mode.value = it },
                id = "adv-pid-mode",
            )
            LabeledTextField(stringResource(R.string.adv_pid), pid.value, onChange = { pid.value = it })
            LabeledTextField(stringResource(R.string.adv_formula), formula.value, onChange = { formula.value = it })
            SelectField(
                stringResource(R.string.adv_unit),
                unit.value,
                ObdLists.unitOptions,
                onSelect = { unit.value = it },
                id = "adv-pid-unit",
            )
            if (saveError.value.isNotBlank()) {
                Text(saveError.value, color = concerningColor())
            }
            // onStored clears the fields and resets the formula to "A" but keeps the chosen mode.
            // onError shows the message above the button until the next successful save.
            PrimaryButton(stringResource(R.string.adv_pid_save)) {
                bay.saveAdvanced(
                    base,
                    PidSpec(
                        name.value,
                        header.value,
                        mode.value,
                        pid.value,
                        formula.value,
                        unit.value,
                    ),
                    onStored = {
                        saveError.value = ""
                        name.value = ""
                        header.value = ""
                        pid.value = ""
                        formula.value = "A"
                        unit.value = ""
                    },
                    onError = { saveError.value = it },
                )
            }
        }
    }

    // Bodies of the advanced screens: profiles, code reads, readiness and a single detail entry.
    // ── Profiles ──────────────────────────────────────────────────────────────────────
    // Preset and stored profiles with use / clear actions, then a form for a new profile.
    @Composable
    fun showProfiles(
        bay: ScanSession,
        state: BayState,
        changed: Int,
    ) {
        val store = bay.store
        val selectedSuffix = stringResource(R.string.adv_selected_suffix)
        val autoProtocol = stringResource(R.string.adv_protocol_auto)
        var name by remember { mutableStateOf("") }
        var protocol by remember { mutableStateOf("") }
        // Every sensor set starts switched on.
        var sets by remember { mutableStateOf(SensorBoard.sets.keys.toSet()) }

        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Components.screenTitle(stringResource(R.string.adv_profiles))
            Components.bodyText(stringResource(R.string.adv_profiles_lede))

            // A profile counts as selected under its own id or under its "desk:" form.
            for (spec in remember(changed, state) { state.presetProfiles + store.profiles }) {
                val isSelected = (store.selectedProfile == spec.id) || (store.selectedProfile == ("desk:" + spec.id))
                val decoratedName = spec.name + (if (isSelected) selectedSuffix else "")
                Text(
                    text = decoratedName,
                    color = if (isSelected) Components.textColor() else Components.mutedColor(),
                )
                // A blank protocol shows the "auto" text unwrapped; a real protocol is wrapped in
                // isolates.
                val displayProtocol = if (spec.protocol.isBlank()) autoProtocol else spec.protocol
                val displayProtocolLine = if (spec.protocol.isBlank()) displayProtocol else wrapWithIsolates(spec.protocol)
                Text(
                    text = stringResource(R.string.adv_protocol_line, displayProtocolLine),
                    color = Components.borderColor(),
                    fontSize = 12.sp,
                )
                // Use passes the current state snapshot along with the chosen profile.
                Components.textButton(
                    text = stringResource(R.string.adv_profile_use),
                    onClick = { bay.applyProfile(state, spec) },
                )
            }
            // Clear shows whenever any profile id is stored, including one that matches no listed
            // profile.
            if (!store.selectedProfile.isBlank()) {
                Components.textButton(
                    text = stringResource(R.string.adv_profile_clear),
                    onClick = { bay.clearProfile() },
                )
            }

            // A new profile: name, protocol and the chosen sensor sets, saved together.
            Components.sectionHeader(stringResource(R.string.adv_profile_new))
            Components.labeledInput(
                label = stringResource(R.string.adv_name),
                value = name,
                onValueChange = { name = it },
            )
            // The protocol starts empty; the choices come from ProtocolChoices.tags.
            OptionField.tagChooser(
                label = stringResource(R.string.adv_protocol_hint),
                selectedKey = protocol,
                options = ProtocolChoices.tags,
                onChanged = { protocol = it },
                fieldTag = "adv-protocol",
            )
            // One switch per set, labelled with the set's value; toggling adds or removes its key.
            for (e in SensorBoard.sets.entries) {
                val key = e.key
                val curated = e.value
                val checked = sets.contains(key)
                Components.labeledSwitch(
                    text = curated,
                    checked = checked,
                    onChecked = { on -> sets = if (on) sets + key else sets - key },
                )
            }
            // Name, protocol and sets are saved as they are, and the form keeps its values
            // afterwards.
            Components.selectableButton(
                text = stringResource(R.string.adv_profile_save),
                onClick = { bay.saveProfile(name, protocol, sets) },
            )
        }
    }

    // ── Read codes ───────────────────────────────────────────────────────────────────
    // The read plan is rebuilt when the state or the store's generation changes.
    @Composable
    fun showReadCodes(
        bay: ScanSession,
        state: BayState,
    ) {
        val result = state.readStatus
        val generation = bay.store.generation.value
        // The plan is rebuilt when the state object or the store generation changes, not on every
        // recomposition.
        val plan = remember(state, generation) { bay.readPlan() }

        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Components.screenTitle(stringResource(R.string.adv_nav_read))
            Components.bodyText(stringResource(R.string.adv_read_lede, "04"))
            Text(
                text = readSource(bay, state),
                color = Components.borderColor(),
            )
            // Only offered while connected and no read status is pending.
            Components.selectableButton(
                text = stringResource(R.string.adv_next_read),
                onClick = { bay.pickNextPlannedRead() },
                selected = result.isEmpty() && state.connection == "connected",
            )
            // A blank status shows nothing; any other status is shown in the text colour above the
            // plan.
            if (!result.isBlank()) {
                Text(
                    text = state.readStatus,
                    color = Components.textColor(),
                )
            }
            readPlanList(state, plan)
        }
    }

    // ── Readiness ────────────────────────────────────────────────────────────────────
    // MIL, ignition and DTC count from the reading, then the monitors split into
    // continuous and non-continuous groups.
    @Composable
    fun showReadiness(
        state: BayState,
    ) {
        val reading = state.reading
        // Readiness is taken from state.reading, not from state.scan.
        val readiness = reading?.get("readiness") as? Map<*, *>
        // Non-map monitors are dropped; without a list, the counts and groups below work on an
        // empty list.
        val monitors = (readiness?.get("monitors") as? List<*>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList()

        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Components.screenTitle(stringResource(R.string.adv_readiness))
            if (readiness == null) {
                Text(
                    text = stringResource(R.string.adv_ready_none),
                    color = Components.borderColor(),
                )
            } else {
                // Only an exact true lights the MIL line; a missing or non-boolean value shows
                // "off".
                val mil = readiness["mil"] == true
                Text(
                    text = stringResource(R.string.adv_mil_line, stringResource(if (mil) R.string.adv_on else R.string.adv_off)),
                    color = if (mil) Components.selectedColor() else Components.cardColor(),
                )
                // A missing ignition or DTC count is passed as an empty string.
                Text(
                    text = stringResource(R.string.adv_ignition_line, readiness["ignition"] ?: "", readiness["dtc_count"] ?: ""),
                    color = Components.mutedColor(),
                )
                // groupReadiness supplies the ready and supported counts and splits the monitors
                // into the two lists drawn below.
                val ready: ReadinessGroups = groupReadiness(monitors)
                Text(
                    text = stringResource(R.string.adv_ready_count, ready.ready, ready.supported),
                    color = Components.mutedColor(),
                )
                Components.sectionHeader(stringResource(R.string.adv_ready_continuous))
                for (monitor in ready.continuous) {
                    // monitorRow is ReadinessRow under its import alias.
                    monitorRow(monitor)
                }
                Components.sectionHeader(stringResource(R.string.adv_ready_once))
                for (monitor in ready.nonContinuous) {
                    monitorRow(monitor)
                }
            }
        }
    }

    // ── Device ───────────────────────────────────────────────────────────────────────
    // One entry: pid and name, a status line coloured by its state, then optional
    // mark and raw text.
    @Composable
    fun showDevice(
        adapter: Map<String, Any?>,
    ) {
        Column(
            modifier = Modifier.padding(vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The PID is shown with toString inside an isolate, next to the name or an empty
            // string.
            val s1 = wrapWithIsolates(adapter["pid"].toString())
            Text(
                text = stringResource(R.string.adv_pair, s1, adapter["name"] ?: ""),
                color = Components.mutedColor(),
            )
            // stateLine is rowValueText under its import alias, so a "value" entry shows its
            // reading and any other entry shows its label.
            Text(
                text = stateLine(adapter),
                color = stateColor(adapter["state"].toString()),
            )
            // The mark line is drawn only when the mark is non-blank.
            val mark = (adapter["mark"]?.toString()) ?: ""
            if (!mark.isBlank()) {
                Text(
                    text = mark,
                    color = Components.borderColor(),
                    fontSize = 12.sp,
                )
            }
            // Raw text, when present and non-blank, is shown as a caption below the mark.
            val raw = (adapter["raw"]?.toString()) ?: ""
            if (!raw.isBlank()) {
                Components.caption(raw)
            }
        }
    }
}
