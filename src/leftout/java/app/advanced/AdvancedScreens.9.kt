/*
 * Renders two Compose screens over a ScanSession: a vehicle identity editor and a report list. The
 * identity screen copies make, model, year and job VIN from the session's store into local drafts.
 * It writes them back through updateVehicle, saveIdentity and saveJobVin. Every scan value is read
 * from BayState's scan map by string key, then cast or stringified, and non-empty text goes
 * through wrapWithIsolates. The summary list asks the session to refresh when the state id changes
 * and shows the sections that buildReport returns.
 */
package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.BandLabel
import app.auth.screens.DetailLine
import app.auth.screens.ScanButton
import app.auth.screens.ScreenTitle
import app.auth.screens.SectionHeader
import app.auth.screens.SelectField
import app.auth.screens.mutedColor
import app.auth.screens.okColor
import app.auth.screens.valueColor
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import java.time.LocalDate
import net.mivalin.elmbridge.R

/** Identity tab: vehicle make, model and year, the VIN check and the ECU details of the last scan. */
@Composable
fun AdvancedIdentity(bay: ScanSession, state: BayState, scanLimit: Int) {
    val store = bay.store
    val scan = state.scan
    // Keyed on scanLimit, these drafts survive recomposition but are reloaded from the store
    // whenever scanLimit changes, which drops any unsaved edits. If the store changes while the
    // key stays the same, the fields do not pick that up.
    val make = remember(scanLimit) { mutableStateOf(store.make) }
    val model = remember(scanLimit) { mutableStateOf(store.model) }
    val year = remember(scanLimit) { mutableStateOf(store.year) }
    val jobVin = remember(scanLimit) { mutableStateOf(store.jobVin) }
    // The safe cast gives null when the key is absent or holds a non-String value, so such a VIN
    // is shown as missing.
    val vin = scan?.get("vin") as? String
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        ScreenTitle(stringResource(R.string.adv_identity))
        SectionHeader(stringResource(R.string.adv_model))
        if (store.phoneHint.isNotBlank()) {
            Text(stringResource(R.string.adv_phone_hint), color = mutedColor())
            Text(store.phoneHint, color = valueColor())
            Text(
                stringResource(R.string.adv_phone_hint_note),
                modifier = Modifier.padding(bottom = 8.dp),
                color = mutedColor(),
            )
        }
        val modelSource = store.modelSource
        // An empty or unknown source maps to an empty label, and the check below then hides it.
        val sourceLabel =
            when (modelSource) {
                "user" -> stringResource(R.string.adv_model_user)
                "vds" -> stringResource(R.string.adv_model_vds)
                "phone" -> stringResource(R.string.adv_model_phone)
                "desk" -> stringResource(R.string.adv_model_desk)
                else -> ""
            }
        if (sourceLabel.isNotBlank()) {
            Text(sourceLabel, color = mutedColor())
        }
        SelectField(
            stringResource(R.string.adv_make),
            make.value,
            ObdLists.mergeWithCurrent(make.value, state.catalogMakes),
            {
                make.value = it
                // Changing the make pushes the new make and the current year draft to the session.
                // The model is only committed through saveIdentity.
                bay.updateVehicle(it, year.value)
            },
            "adv-identity-make",
            searchable = true,
            searchPlaceholder = stringResource(R.string.adv_search_makes),
            onSearch = { bay.searchMakes(it) },
            notListedLabel = stringResource(R.string.veh_not_listed),
        )
        SelectField(
            stringResource(R.string.adv_model),
            model.value,
            ObdLists.mergeWithCurrent(model.value, state.catalogModels),
            { model.value = it },
            "adv-identity-model",
            notListedLabel = stringResource(R.string.veh_not_listed),
        )
        if (state.catalogNote.isNotBlank()) Text(state.catalogNote, color = mutedColor())
        SelectField(
            stringResource(R.string.adv_year),
            year.value,
            ObdLists.yearOptions(LocalDate.now().year),
            {
                year.value = it
                bay.updateVehicle(make.value, it)
            },
            "adv-identity-year",
        )
        ScanButton(
            stringResource(R.string.adv_next_model),
            { bay.saveIdentity(make.value, model.value, year.value) },
        )
        SectionHeader(stringResource(R.string.adv_vin))
        if (vin.isNullOrBlank()) {
            Text(stringResource(R.string.adv_vin_missing), color = valueColor())
        } else {
            Text(vin.wrapWithIsolates(), modifier = Modifier.testTag("adv-vin"), color = valueColor())
        }
        val vinCheck = scan?.get("vin_check_digit_valid")
        // Only an actual Boolean selects ok or bad. A missing key, a null value or another type,
        // such as the string "true", falls to the not-available text.
        val vinCheckLabel =
            when (vinCheck) {
                true -> stringResource(R.string.adv_vin_check_ok)
                false -> stringResource(R.string.adv_vin_check_bad)
                else -> stringResource(R.string.adv_vin_check_na)
            }
        Text(vinCheckLabel, color = mutedColor())
        BandLabel(
            stringResource(R.string.adv_job_vin),
            jobVin.value,
            onValueChange = { jobVin.value = it },
        )
        ScanButton(
            stringResource(R.string.adv_save_job_vin),
            { bay.saveJobVin(jobVin.value) },
        )
        // The status colour follows the saved job VIN, not the one being edited.
        val vinOk = vinMatches(vin, store.jobVin)
        val storedJob = store.jobVin
        // The branch order matters: when both the scanned VIN and the saved job VIN are blank, the
        // text reads missing rather than asking for a job VIN.
        val vinStatus =
            when {
                vin.isNullOrBlank() -> stringResource(R.string.adv_vin_missing)
                storedJob.isBlank() -> stringResource(R.string.adv_vin_enter)
                vinMatches(vin, storedJob) -> stringResource(R.string.adv_vin_match)
                else -> stringResource(R.string.adv_vin_mismatch)
            }
        Text(vinStatus, color = if (vinOk) okColor() else valueColor())
        SectionHeader(stringResource(R.string.adv_ecu_section))
        Text(
            when (val p = scan?.get("protocol")?.toString()) {
                null -> stringResource(R.string.adv_protocol_unread)
                "" -> p
                else -> p.wrapWithIsolates()
            },
            color = valueColor(),
        )
        Text(
            (scan?.get("adapter_identity")?.toString() ?: "").let { identity ->
                if (identity.isEmpty()) identity else identity.wrapWithIsolates()
            },
            color = mutedColor(),
        )
        Text(
            stringResource(
                R.string.adv_ecu_line,
                scan?.get("ecu_name")?.let { it.toString().wrapWithIsolates() }
                    ?: stringResource(R.string.adv_not_returned),
            ),
            color = valueColor(),
        )
        Text(
            stringResource(
                R.string.adv_obdonuds_line,
                scan?.get("obdonuds")?.let { it.toString().wrapWithIsolates() }
                    ?: stringResource(R.string.adv_not_read),
            ),
            color = valueColor(),
        )
        (scan?.get("calibration_ids") as? List<*>)?.forEach { DetailLine(it.toString()) }
        // The note appears when calibration_ids is absent, is not a List, or is an empty list. The
        // cvn and responding_ecus lists below have no such fallback and render nothing in those
        // cases.
        if ((scan?.get("calibration_ids") as? List<*>).isNullOrEmpty()) {
            Text(stringResource(R.string.adv_no_cal), color = mutedColor())
        }
        (scan?.get("cvn") as? List<*>)?.forEach {
            DetailLine(stringResource(R.string.adv_cvn, it.toString()))
        }
        (scan?.get("responding_ecus") as? List<*>)?.forEach { DetailLine(it.toString()) }
    }
}

@Composable
fun BaySummaryList(bay: ScanSession, state: BayState, scanLimit: Int) {
    // The refresh runs on first composition and again only when state.id changes. It is cancelled
    // if this list leaves composition.
    LaunchedEffect(state.id) { bay.refreshSummary(state) }
    val sections =
        remember(scanLimit, state) {
            bay.buildReport()
        }
    LazyColumn(Modifier.fillMaxSize()) {
        // Section titles serve as lazy-list keys, so they must be unique, because LazyColumn
        // rejects duplicate keys.
        items(sections, key = { it.title }) { section ->
            SectionHeader(section.title)
            section.rows.forEach { row -> DetailLine(row) }
        }
    }
}
