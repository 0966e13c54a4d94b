/*
 * Renders the edit-vehicle form from an EditVehicleUiState and sends every edit back through the
 * callbacks instead of holding field values itself. Depending on the state it shows one of three
 * things: a spinner while a load has nothing to show yet, an offline message with a retry button
 * when loading failed with nothing to show, or the form. The form is a scrolling column of fields
 * above a fixed save and cancel bar. It calls onDecodeVin whenever make, year or the loading flag
 * changes.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.FormComponents
import app.auth.screens.SelectField
import app.advanced.ObdLists.mergeWithCurrent as optionsWithCurrent
import app.ui.theme.MinTouchTarget
import net.mivalin.elmbridge.R

@Composable
internal fun EditVehicleContent(
    padding: PaddingValues,
    state: EditVehicleUiState,
    onRetry: () -> Unit,
    onDecodeVin: () -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    onNicknameChange: (String) -> Unit,
    onMakeChange: (String) -> Unit,
    onMakeSearch: (String) -> Unit,
    onModelChange: (String) -> Unit,
    onYearChange: (String) -> Unit,
    onVinChange: (String) -> Unit,
    onPlateChange: (String) -> Unit,
) {
    // The spinner replaces the form only while nothing has arrived yet. Once make, baselineMake or
    // vin holds text, a later load keeps the form on screen. The early return skips everything
    // below, including the decode effect.
    if (state.loading && state.make.isEmpty() && state.baselineMake.isEmpty()
        && state.vin.isEmpty()
    ) {
        CircularProgressIndicator(Modifier.padding(padding).padding(16.dp).testTag("edit-vehicle-loading"))
        return
    }
    // The retry screen needs both make and vin to be empty. If either is filled, a failed load
    // falls through to the form instead.
    if (state.loadError && state.make.isEmpty() && state.vin.isEmpty()) {
        Column(
            Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.cust_offline))
            Button(
                onClick = onRetry,
                modifier = Modifier.testTag("edit-vehicle-retry").heightIn(min = MinTouchTarget),
            ) {
                Text(stringResource(R.string.cust_retry))
            }
        }
        return
    }
    // imePadding lifts the column above the on-screen keyboard. The weight(1f) scroll column below
    // takes whatever height the save bar leaves, so the bar stays put while the fields scroll.
    Column(Modifier.fillMaxSize().padding(padding).imePadding()) {
        // Shows free-text make and model fields.
        var notListed by rememberSaveable { mutableStateOf(false) }
        // onDecodeVin runs on first composition and again each time make, year or loading changes.
        // Because vin is not a key, changing only the VIN does not rerun it.
        LaunchedEffect(state.make, state.year, state.loading) {
            onDecodeVin()
        }
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FormComponents.FormField(
                state.nickname, onNicknameChange, stringResource(R.string.veh_nickname),
                "edit-field-nickname",
            )
            // Make and model options pass through optionsWithCurrent together with the current
            // value, while the year list is used as given. Only make gets a search callback.
            SelectField(
                label = stringResource(R.string.veh_make), value = state.make, onPick = onMakeChange,
                options = optionsWithCurrent(state.make, state.makeChoices),
                onSearchChange = onMakeSearch, tag = "edit-field-make",
                enabled = true, searchHint = stringResource(R.string.veh_make),
            )
            SelectField(
                label = stringResource(R.string.veh_model), value = state.model, onPick = onModelChange,
                options = optionsWithCurrent(state.model, state.modelChoices),
                tag = "edit-field-model",
            )
            SelectField(
                label = stringResource(R.string.veh_year), value = state.year, onPick = onYearChange,
                options = state.yearChoices,
                tag = "edit-field-year",
            )
            TextButton(
                onClick = { notListed = !notListed },
                modifier = Modifier.testTag("edit-not-listed"),
            ) {
                Text(stringResource(R.string.veh_not_listed))
            }
            // The typed fields call the same onMakeChange and onModelChange as the pickers, so
            // both edit state.make and state.model. The toggle is rememberSaveable, so it survives
            // configuration changes.
            if (notListed) {
                FormComponents.FormField(
                    state.make, onMakeChange, stringResource(R.string.veh_make),
                    "edit-field-make-typed",
                )
                FormComponents.FormField(
                    state.model, onModelChange, stringResource(R.string.veh_model),
                    "edit-field-model-typed",
                )
            }
            // Only year, vin and plate errors are shown, each looked up by that key in
            // fieldErrors. A key with no entry yields null.
            FormComponents.FieldError("year", state.fieldErrors["year"])
            FormComponents.CodeField(
                state.vin, onVinChange, stringResource(R.string.veh_vin), "edit-field-vin",
            )
            FormComponents.FieldError("vin", state.fieldErrors["vin"])
            FormComponents.CodeField(
                state.plate, onPlateChange, stringResource(R.string.veh_plate), "edit-field-plate",
            )
            FormComponents.FieldError("plate", state.fieldErrors["plate"])
            Text(
                stringResource(R.string.veh_details_section),
                modifier = Modifier.testTag("edit-details-heading"),
                style = MaterialTheme.typography.titleMedium,
            )
            EditExtrasSection(extras = state.extras)
            Text(stringResource(R.string.veh_details_hint), style = MaterialTheme.typography.bodySmall)
            if (state.offline) {
                Text(
                    stringResource(R.string.cust_offline),
                    modifier = Modifier.testTag("edit-vehicle-offline"),
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
        // Save stays disabled until state.hasChanges is true, while cancel is always passed
        // through.
        FormComponents.SaveCancelBar(
            saveTag = "edit-vehicle-save", cancelTag = "edit-vehicle-cancel",
            saveEnabled = state.hasChanges, onSave = onSave, onCancel = onCancel,
        )
    }
}
