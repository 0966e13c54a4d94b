/*
 * Draws the screen shown after a scan in Jetpack Compose, reading every value from a ScanState and
 * passing user actions back through callbacks instead of changing that state. ScanResultContent
 * lays out one column: save status, a photo button, a fault summary with one card per fault,
 * readiness, pack details, module counts, the VIN, a mileage field, and share, clear and done
 * buttons. saveStatus picks the status text for each save variant. attachPhoto only draws once the
 * save holds a SavedServerScanId. Dialog visibility, upload progress and the photo note live in
 * remember blocks, so they survive recomposition but are not kept in ScanState.
 */
package app.scan

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.ZoneId
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.R
import app.ui.theme.MinButtonHeight
import app.ui.theme.LocalAppColors
import app.ui.theme.MonoText
import app.ui.theme.wrapWithIsolates

/**
 * A region-based zone, so its offset rules come from the JVM's time-zone data; ZoneId.of throws if
 * the ID is not known.
 */
val muscatZone: ZoneId = ZoneId.of("Asia/Muscat")

/**
 * Lets the user pick an image and upload it against the saved server scan, then shows a one-line
 * note saying whether the upload worked.
 */
@Composable
fun attachPhoto(state: ScanState) {
    // Returns before any state is remembered, so the button and note only appear after the save
    // reaches the SavedServerScanId state.
    val saved = state.save as? SavedServerScanId ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the last upload message; while it is empty, the note at the end of this function is
    // not drawn.
    var out by remember { mutableStateOf("") }
    // Set to true before the upload starts and back to false after it ends; it both disables the
    // button and is checked again in onClick, so a second picker cannot open mid-upload.
    var saving by remember { mutableStateOf(false) }
    // GetContent returns the picked content Uri, or null when the user backs out, in which case
    // nothing changes.
    val photo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { result ->
        if (result == null) return@rememberLauncherForActivityResult
        saving = true
        // The coroutine runs in a scope tied to this composition, so leaving the screen cancels it
        // along with the upload.
        scope.launch {
            // attachScanPhoto returns a Boolean; true selects the attached message and false
            // selects the failed one.
            val ok = attachScanPhoto(context, saved, result)
            out = context.getString(if (ok) R.string.scan_photo_attached else R.string.scan_photo_failed)
            saving = false
        }
    }
    OutlinedButton(
        onClick = { if (!saving) photo.launch("image/*") },
        modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight).testTag("scan-attach-photo"),
        enabled = !saving,
    ) {
        Text(stringResource(R.string.scan_attach_photo))
    }
    if (out.isNotEmpty()) Text(out, modifier = Modifier.testTag("scan-photo-note"))
}

/**
 * Builds the full result column from state; mileage edits, keep, another car, done and the clear
 * dialog's confirm each go out through a callback.
 */
@Composable
fun ScanResultContent(
    state: ScanState,
    onMileage: (String) -> Unit,
    onKeep: () -> Unit,
    onAnotherCar: () -> Unit,
    onDone: (ScanState) -> Unit,
    onOpenAdvanced: () -> Unit,
) {
    val faults = state.faults
    val mil = state.mil
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // Only the first locale in the list counts: [ar-OM, en] gives true, [en, ar] gives false, and
    // an empty list gives false.
    val isArabic = config.locales.let { !it.isEmpty && it.get(0).language == "ar" }
    var showClearDialog by remember { mutableStateOf(false) }

    // mil is nullable, and null (unknown) does not count as an issue, so no faults with mil null
    // shows the good colours.
    val hasIssue = faults.isNotEmpty() || mil == true
    val summaryColor = if (hasIssue) colors.badContainer else colors.goodContainer
    val accent = if (hasIssue) colors.onBadContainer else colors.onGoodContainer

    // The plural form is picked from faults.size, and the same count is passed as a string format
    // argument.
    val faultsText = if (faults.isEmpty()) stringResource(R.string.scan_res_faults_none)
    else pluralStringResource(R.plurals.scan_res_faults, faults.size, faults.size.toString())
    // Stays null when the MIL state is unknown, which hides its summary line and passes null to
    // the share call.
    val milText = mil?.let { stringResource(if (it) R.string.scan_res_mil_on else R.string.scan_res_mil_off) }

    // With no vehicleId the fallback label is formatted with 0.
    var vehicle = stringResource(R.string.scan_vehicle_fallback, state.vehicleId ?: 0L)
    val selected = state.car
    if (selected != null) {
        // A blank display name keeps the fallback label.
        vehicle = selected.displayName().ifBlank { vehicle }
        val plate = selected.plate.trim()
        // The trimmed plate is added only when it differs from the name: displayName "Camry" and
        // plate " ABC 123 " give "Camry · ABC 123", while a name that already equals the plate
        // stays as it is.
        if (plate.isNotEmpty() && plate != vehicle) vehicle = "$vehicle · $plate"
    }
    // Pairs each fault code with its description in the same language as the screen; this list is
    // only used for sharing.
    val lines = faults.map { it.code to (if (isArabic) it.ar else it.en) }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.scan_result_title), style = MaterialTheme.typography.headlineMedium)
        // The save status comes before the photo button, and the photo button draws nothing until
        // the save has a server id.
        saveStatus(state, onKeep, onAnotherCar)
        attachPhoto(state)

        Card(
            modifier = Modifier.fillMaxWidth().testTag("scan-res-summary"),
            colors = CardDefaults.cardColors(containerColor = summaryColor),
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(faultsText, color = accent)
                milText?.let { Text(it, color = accent) }
            }
        }

        // Each fault card is tinted by its severity.
        faults.forEachIndexed { index, fault ->
            val (content, container) = when (fault.severity) {
                "fix_now" -> colors.onBadContainer to colors.badContainer
                "soon" -> colors.onWarnContainer to colors.warnContainer
                else -> colors.onInfoContainer to colors.infoContainer
            }
            // Uses the same first-locale check as the shared lines, so the cards and the shared
            // text use the same language.
            val title = if (isArabic) fault.ar else fault.en
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = container),
            ) {
                // The index in the tag is the fault's position in state.faults.
                Column(Modifier.padding(12.dp).testTag("scan-fault-$index")) {
                    Text(fault.code, color = content)
                    Text(title, color = content)
                }
            }
        }

        // A ready count of 0 hides the line. The remaining count is ready minus monitors, clamped
        // at 0: ready 8 with monitors 5 gives 5 and 3, and monitors 10 gives 0.
        if (state.ready > 0) {
            val monitors = state.monitors
            val remaining = (state.ready - monitors).coerceAtLeast(0)
            Text(
                stringResource(R.string.scan_res_readiness, monitors.toString(), remaining.toString()),
                modifier = Modifier.testTag("scan-readiness"),
            )
        }
        val pack = state.pack
        // The card appears when there is either a pack summary or a reason it is missing;
        // ScanPackDetails decides which of the two it shows.
        if (pack != null || state.packMissing != null) {
            Card(modifier = Modifier.fillMaxWidth().testTag("scan-pack")) {
                ScanPackDetails(pack, state)
            }
        }
        // A null modules value hides the line; answered, refused and silent fill the string in
        // that order.
        state.modules?.let { modules ->
            Text(
                stringResource(R.string.scan_modules_line, modules.answered, modules.refused, modules.silent),
                modifier = Modifier.testTag("scan-modules"),
            )
        }
        // A null or blank VIN is not shown; orEmpty only turns the nullable type into a String.
        if (state.vin?.isNotBlank() == true) {
            MonoText(state.vin.orEmpty(), Modifier.testTag("scan-vin"), MaterialTheme.typography.bodyLarge)
        }

        // Order of precedence: a note about the auto-detected mileage source first, then a hint
        // while the field is empty, otherwise no supporting text.
        val supporting: (@Composable () -> Unit)? = if (state.mileageAuto.isNotBlank()) {
            { Text(stringResource(R.string.scan_mileage_auto, state.mileageAuto), Modifier.testTag("scan-mileage-source")) }
        } else if (state.mileage.isBlank()) {
            { Text(stringResource(R.string.scan_mileage_hint)) }
        } else {
            null
        }
        // The field shows state.mileage and only reports edits through onMileage, so typed text
        // appears only after the caller updates the state.
        OutlinedTextField(
            value = state.mileage,
            onValueChange = onMileage,
            modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight).testTag("scan-mileage"),
            label = { Text(stringResource(R.string.scan_mileage_label)) },
            supportingText = supporting,
            singleLine = true,
        )

        // Shares the vehicle label, the MIL text and the localized fault lines computed above.
        OutlinedButton(
            onClick = { shareScanResult(context, vehicle, milText, lines) },
            modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight).testTag("scan-res-share"),
        ) {
            Text(stringResource(R.string.scan_report_share_short))
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // This button does not clear anything by itself; it only opens the confirmation dialog
            // below.
            OutlinedButton(
                onClick = { showClearDialog = true },
                modifier = Modifier.weight(1f).heightIn(min = MinButtonHeight).testTag("scan-res-clear"),
            ) {
                Text(stringResource(R.string.scan_res_clear))
            }
            // Hands the state as rendered in this composition back to the caller.
            Button(
                onClick = { onDone(state) },
                modifier = Modifier.weight(1f).heightIn(min = MinButtonHeight).testTag("scan-res-done"),
            ) {
                Text(stringResource(R.string.scan_res_done))
            }
        }
    }
    // Drawn outside the column. Confirming hides the dialog first and then calls onOpenAdvanced;
    // dismissing or Cancel only hides it.
    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showClearDialog = false
                    onOpenAdvanced()
                }) {
                    Text(stringResource(R.string.scan_open_advanced))
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearDialog = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.scan_clear_title)) },
            text = { Text(stringResource(R.string.scan_clear_text)) },
        )
    }
}

/**
 * Shows one status block for the current save variant; only the Rejected variant offers buttons,
 * and those buttons call onKeep or onAnotherCar.
 */
@Composable
fun saveStatus(state: ScanState, onKeep: () -> Unit, onAnotherCar: () -> Unit) {
    val colors = LocalAppColors.current
    when (val save = state.save) {
        is SavedServerScanId -> {
            val car = state.car
            // Same fallback as the result header, but the plate is not appended here.
            var name = car?.displayName() ?: ""
            if (name.isBlank()) {
                name = stringResource(R.string.scan_vehicle_fallback, state.vehicleId ?: 0L)
            }
            // The name goes through wrapWithIsolates only when it is the car's trimmed plate or
            // VIN, meaning the display name is one of those identifiers.
            if (car != null && (name == car.plate.trim() || name == car.vin?.trim())) {
                name = wrapWithIsolates(name)
            }
            Text(
                stringResource(R.string.scan_saved_to, name),
                modifier = Modifier.testTag("scan-save"),
                color = colors.success,
            )
        }
        // Uploading and Queued are matched by equality, not with is.
        Uploading -> {
            Text(stringResource(R.string.scan_uploading), modifier = Modifier.testTag("scan-save"))
        }
        Queued -> {
            Text(
                stringResource(R.string.scan_saved_on_phone),
                modifier = Modifier.testTag("scan-save"),
                color = colors.notice,
            )
        }
        is Failed -> {
            // Shows the failure reason and attempt count, then a second line from
            // scan_save_failed_kept.
            Text(
                stringResource(R.string.scan_save_failed, save.reason, save.attempts.toString()),
                modifier = Modifier.testTag("scan-save-failed"),
                color = colors.error,
            )
            Text(
                stringResource(R.string.scan_save_failed_kept),
                modifier = Modifier.testTag("scan-save-failed-kept"),
            )
        }
        is Rejected -> {
            val label = save.otherVehicleLabel
            // The code "vin_in_use" with a non-blank label gives the in-use message; any other
            // code with a label gives the mismatch message; a null or blank label always gives the
            // unknown-mismatch message.
            val text = if (save.code == "vin_in_use" && label != null && label.isNotBlank()) {
                stringResource(R.string.scan_vin_in_use, wrapWithIsolates(label))
            } else if (label != null && label.isNotBlank()) {
                stringResource(R.string.scan_vin_mismatch, wrapWithIsolates(label))
            } else {
                stringResource(R.string.scan_vin_mismatch_unknown)
            }
            Text(text, modifier = Modifier.testTag("scan-reject"), color = colors.error)
            // Both choices disappear once state.acknowledged is true, so the user answers the
            // rejection once.
            if (!state.acknowledged) {
                Button(
                    onClick = onKeep,
                    modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight).testTag("scan-keep"),
                ) {
                    Text(stringResource(R.string.scan_keep))
                }
                Button(
                    onClick = onAnotherCar,
                    modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight).testTag("scan-other-car"),
                ) {
                    Text(stringResource(R.string.scan_other_car))
                }
            }
        }
        // No save state yet, so nothing is drawn.
        null -> Unit
    }
}

/** Scan pack card body: title, coverage or missing-pack note, then at most 12 signal lines. */
@Composable
fun ScanPackDetails(
    summary: PackSummary?,
    state: ScanState,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = stringResource(R.string.scan_pack_title),
            modifier = Modifier.testTag("scan-pack-title"),
            style = MaterialTheme.typography.titleMedium,
        )
        // Coverage shows answered, attempted and decoded counts, in that order of format
        // arguments.
        if (summary != null) {
            Text(
                text = stringResource(
                    R.string.scan_pack_coverage,
                    summary.answered,
                    summary.attempted,
                    summary.decoded,
                ),
                modifier = Modifier.testTag("scan-pack-coverage"),
            )
            // An extra note appears only when the pack run hit its budget.
            if (summary.budgetHit) {
                Text(
                    text = stringResource(R.string.scan_pack_budget),
                    modifier = Modifier.testTag("scan-pack-budget"),
                )
            }
        } else {
            // "unknown-vehicle" gets its own message; any other packMissing value uses the generic
            // missing text.
            Text(
                text = stringResource(
                    if (state.packMissing == "unknown-vehicle") R.string.scan_pack_none_unknown
                    else R.string.scan_pack_none_missing
                ),
                modifier = Modifier.testTag("scan-pack-missing"),
            )
        }
        val signals = state.signals
        // Signals are drawn from state even when there is no summary, and at most the first 12 are
        // shown.
        signals.take(12).forEachIndexed { index, signal ->
            val error = signal.error
            val name = signal.name
            // An error replaces the value. Trimming removes the trailing space when the unit is
            // empty, so name "RPM", value 850 and unit "" give "RPM — 850".
            val line = if (error != null) {
                "$name \u2014 $error"
            } else {
                "$name \u2014 ${signal.value} ${signal.unit}".trim()
            }
            Text(
                text = line,
                modifier = Modifier.testTag("scan-signal-$index"),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Reports how many were left out: 15 signals show 12 lines plus a note counting 3.
        if (signals.size > 12) {
            Text(text = stringResource(R.string.scan_pack_more, signals.size - 12))
        }
    }
}
