/*
 * Builds one scrolling Compose form whose typed drafts live in remembered local state, while every
 * lookup or write is handed to the ScanSession with those drafts as plain strings. Results come
 * back through BayState lists (customers, vehicles, jobs, parts, issues), which render as tappable
 * rows, and through ids on bay.store, which show as confirmation lines. Tapping a row calls the
 * matching select or open method, so the screen never edits the store itself. The make, model and
 * year drafts are reseeded from the store whenever catalogReloadKey changes.
 */
package app.advanced

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.bodyText
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.labeledInput
import app.auth.screens.labeledSwitch
import app.auth.screens.screenTitle
import app.auth.screens.sectionHeader
import app.auth.screens.selectableButton
import app.auth.screens.textButton
import app.auth.screens.SelectField
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import java.time.LocalDate
import net.mivalin.elmbridge.R

// Lays out the bay visit screen: customer, vehicle, job, stock and issue
// entry, with the inputs, search actions and saved lists that the bay
// state supplies.

@Composable
fun BayVisitScreen(bay: ScanSession, state: BayState, catalogReloadKey: Int) {
    val store = bay.store
    val issues = state.garageIssues
    var customerName by remember { mutableStateOf("") }
    var plate by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    // Keyed on catalogReloadKey, so a new key value resets make, model and year to the store's
    // current values, while the other drafts keep their text.
    var vehicleMake by remember(catalogReloadKey) { mutableStateOf(store.make) }
    var vehicleModel by remember(catalogReloadKey) { mutableStateOf(store.model) }
    var vehicleYear by remember(catalogReloadKey) { mutableStateOf(store.year) }
    // Starts with a fixed title, so a job can be opened without typing one.
    var visitJobTitle by remember { mutableStateOf("Bay visit") }
    var partSku by remember { mutableStateOf("") }
    // Quantity stays text, starting at "1", and is passed unparsed to issueGaragePart.
    var partQuantity by remember { mutableStateOf("1") }
    var partReason by remember { mutableStateOf("") }
    // Only the callback given to issueGaragePart turns this back off after the switch is set.
    var confirmFittedIssue by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        screenTitle(stringResource(R.string.adv_garage))
        bodyText(stringResource(R.string.adv_garage_lede))
        labeledInput(stringResource(R.string.adv_customer), customerName, { customerName = it })
        selectableButton(stringResource(R.string.adv_search_customers), { bay.searchGarageCustomers(customerName) })
        state.customers.forEach { row ->
            val customerId = (row["id"] as? Number)?.toInt()?.toString() ?: ""
            // Only a non-empty phone is wrapped in isolates, so an empty one adds nothing and the
            // trim on the next line removes the trailing space, e.g. name "Ana" with no phone
            // gives "Ana".
            val phone = row["phone"]?.toString().orEmpty().ifEmpty { "" }.let { if (it.isEmpty()) "" else wrapWithIsolates(it) }
            val label = "${row["name"]} $phone".trim()
            textButton(label) { bay.selectGarageCustomer(customerId) }
        }
        // The confirmation line appears only after the store holds a customer id.
        if (store.customerId.isNotBlank()) {
            Text(
                stringResource(R.string.adv_customer_line, wrapWithIsolates(store.customerId)),
                color = getBorderColor(),
            )
        }
        state.garageVehicles.forEach { row ->
            val vehicleId = (row["id"] as? Number)?.toInt()?.toString() ?: ""
            // Nulls and blanks are dropped in the order nickname, plate, make, model, vin; e.g.
            // nickname null, plate "AB12", make "Ford", the rest blank gives "AB12 Ford". If every
            // field is blank, the label falls back to a text built from the id.
            val label = listOf(row["nickname"], row["plate"], row["make"], row["model"], row["vin"])
                .mapNotNull { it?.toString() }
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .ifBlank { stringResource(R.string.adv_vehicle_fallback, wrapWithIsolates(vehicleId)) }
            textButton(label) { bay.selectGarageVehicle(vehicleId) }
        }
        sectionHeader(stringResource(R.string.adv_add_vehicle))
        labeledInput(stringResource(R.string.adv_plate), plate, { plate = it })
        labeledInput(stringResource(R.string.adv_nickname), nickname, { nickname = it })
        // The option list is built by ObdLists.mergeWithCurrent from the current draft and the
        // catalog makes; the filter action asks the session to reload the makes.
        SelectField(
            stringResource(R.string.adv_make),
            vehicleMake,
            ObdLists.mergeWithCurrent(vehicleMake, state.catalogMakes),
            {
                vehicleMake = it
                // Picking a make clears the year and requests that make's models, but leaves the
                // model draft as it was.
                vehicleYear = ""
                bay.loadGarageCatalogModels(it)
            },
            testTag = "adv-garage-make",
            filterable = true,
            filterActionTitle = stringResource(R.string.adv_search_makes),
            onFilterAction = { bay.loadGarageCatalogMakes() },
            filterActionNote = stringResource(R.string.veh_not_listed),
        )
        SelectField(
            stringResource(R.string.adv_model),
            vehicleModel,
            ObdLists.mergeWithCurrent(vehicleModel, state.catalogModels),
            {
                vehicleModel = it
            },
            testTag = "adv-garage-model",
            filterActionNote = stringResource(R.string.veh_not_listed),
        )
        // Shows the catalog note from the state under the model field.
        if (state.catalogNote.isNotBlank()) {
            Text(state.catalogNote, color = getBorderColor())
        }
        // The years come from ObdLists.yearOptions, seeded with the current calendar year at each
        // composition.
        SelectField(
            stringResource(R.string.adv_year),
            vehicleYear,
            ObdLists.yearOptions(LocalDate.now().year),
            {
                vehicleYear = it
                // Changing the year reloads models for the current make together with the chosen
                // year.
                bay.loadGarageCatalogModels(vehicleMake, it)
            },
            testTag = "adv-garage-year",
        )
        // Sends the raw drafts, including any blank fields, to registerVehicle.
        selectableButton(stringResource(R.string.adv_add_vehicle_action), { bay.registerVehicle(plate, nickname, vehicleMake, vehicleModel, vehicleYear) })
        if (store.vehicleId.isNotBlank()) {
            Text(
                stringResource(R.string.adv_vehicle_line, wrapWithIsolates(store.vehicleId)),
                color = getBorderColor(),
            )
        }
        sectionHeader(stringResource(R.string.adv_job))
        state.garageJobs.forEach { row ->
            val jobId = (row["id"] as? Number)?.toInt()?.toString() ?: ""
            // Each job row formats its title and status through a string resource, with "" for a
            // missing value.
            textButton(stringResource(R.string.adv_value_unit, row["title"] ?: "", row["status"] ?: "")) {
                bay.openGarageJob(jobId)
            }
        }
        labeledInput(stringResource(R.string.adv_new_job), visitJobTitle, { visitJobTitle = it })
        selectableButton(stringResource(R.string.adv_open_job), { bay.createGarageJob(visitJobTitle) })
        if (store.jobId.isNotBlank()) {
            Text(stringResource(R.string.adv_job_line, wrapWithIsolates(store.jobId)), color = getBorderColor())
        }
        // Upload is disabled while state.busy holds any entry.
        selectableButton(
            stringResource(R.string.adv_upload_vehicle),
            { bay.uploadBayEvidence() },
            enabled = state.busy.isEmpty(),
        )

        sectionHeader(stringResource(R.string.adv_bay_stock))
        labeledInput(stringResource(R.string.adv_sku), partSku, { partSku = it })
        selectableButton(stringResource(R.string.adv_search_parts), { bay.searchGarageParts(partSku) })
        state.garageParts.forEach { row ->
            textButton(
                stringResource(
                    R.string.adv_part_on_hand,
                    row["sku"] ?: "",
                    row["name"] ?: "",
                    row["on_hand"] ?: "",
                ),
            ) {
                // Tapping a part copies its SKU into the input, so a later issue uses it; it does
                // not start a new search.
                partSku = row["sku"]?.toString().orEmpty()
            }
        }
        labeledInput(stringResource(R.string.adv_quantity), partQuantity, { partQuantity = it }, isNumeric = true)
        // Reason options are resolved to localized strings at composition, so partReason holds the
        // displayed text rather than a resource id.
        SelectField(
            stringResource(R.string.adv_reason),
            partReason,
            ObdLists.fittedReasons.map { stringResource(it) },
            { partReason = it },
            testTag = "adv-issue-reason",
            filterActionNote = stringResource(R.string.veh_not_listed),
        )
        labeledSwitch(stringResource(R.string.adv_issue_confirm), confirmFittedIssue, { confirmFittedIssue = it })
        selectableButton(
            stringResource(R.string.adv_issue),
            {
                // The switch is reset only if issueGaragePart invokes this callback; when and
                // whether it does is up to that method.
                bay.issueGaragePart(partSku, partQuantity, partReason, confirmFittedIssue) {
                    confirmFittedIssue = false
                }
            },
        )
        // issues was read from state.garageIssues at the start of composition.
        if (issues.isEmpty()) {
            Text(stringResource(R.string.adv_no_issues), color = getBorderColor())
        } else {
            issues.forEach { row ->
                Text(
                    "${row["sku"]}  ${row["part_name"]}  ${row["qty"]}",
                    color = getMutedColor(),
                )
            }
        }
        // The garage note sits below the issue list, padded from it.
        if (state.garageNote.isNotBlank()) {
            Text(state.garageNote, modifier = Modifier.padding(top = 8.dp), color = getMutedColor())
        }
    }
}
