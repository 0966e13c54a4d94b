/*
 * Lays out the add-or-edit vehicle form for the current state.formStep: VIN entry, plate entry, or
 * the full field list for any other step. Every step puts the VehicleStepper for index on top,
 * applies scaffold and keyboard padding and spaces children by 8.dp. The plate and full-field
 * steps then add a plate hint, error lines looked up by name in state.errors and an offline
 * warning when state.offline is set. Callbacks pass unchanged to child composables; nothing is
 * stored here.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.ErrorText
import app.auth.screens.PlateHint
import app.auth.screens.VehicleFields
import app.auth.screens.VehicleStepper
import app.auth.screens.VinEntry
import net.mivalin.elmbridge.R

/**
 * Two callback sets exist: the onXInput lambdas feed VinEntry, while the onXChanged lambdas feed
 * VehicleFields; onPlateAction goes to both the plate step and the field list.
 */
class VehicleFormContent(
    val state: UiState,
    val index: Int,
    val onVinInput: (String) -> Unit,
    val onPlateInput: () -> Unit,
    val onYearInput: () -> Unit,
    val onFormInput: () -> Unit,
    val saveButton: @Composable () -> Unit,
    val onAdvancedClick: (String) -> Unit,
    val onPlateAction: () -> Unit,
    val showFormOnly: Boolean,
    val isEditable: Boolean,
    val onVinChanged: (String) -> Unit,
    val onPlateChanged: (String) -> Unit,
    val onYearChanged: (String) -> Unit,
    val onFormChanged: (String) -> Unit,
    val onVehicleClick: () -> Unit,
    val onDeleteClick: (String) -> Unit,
    val onSubmit: () -> Unit
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        when (state.formStep) {
            InputMode.Vin -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).imePadding().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    VehicleStepper(index)
                    VinEntry(
                        state,
                        onVinInput,
                        onPlateInput,
                        onYearInput,
                        onFormInput,
                        saveButton,
                        Modifier.weight(1f).fillMaxWidth()
                    )
                }
            }
            InputMode.Plate -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).imePadding().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    VehicleStepper(index)
                    // AddStepPlate takes weight(1f), so the hint, errors and offline text stay at
                    // the bottom of the screen; the final true is passed positionally.
                    AddStepPlate(state, onAdvancedClick, onPlateAction, showFormOnly, isEditable, Modifier.weight(1f), true)
                    val errors = state.errors
                    PlateHint(state, isEditable)
                    // The vin and year entries are passed even when absent, while the form entry
                    // is passed only when present.
                    ErrorText("vin", errors["vin"])
                    ErrorText("year", errors["year"])
                    if (errors["form"] != null) {
                        ErrorText("form", errors["form"])
                    }
                    // The offline warning uses the theme error color and a fixed test tag, and
                    // appears in both the plate and full-field steps.
                    if (state.offline) {
                        Text(
                            text = stringResource(R.string.cust_offline),
                            modifier = Modifier.testTag("add-vehicle-offline"),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .imePadding()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    VehicleStepper(index)
                    // Receives the change callbacks, isEditable and the delete and submit actions,
                    // so editing, deleting and saving all start inside the field list.
                    VehicleFields(
                        state,
                        onVinChanged,
                        onPlateChanged,
                        onYearChanged,
                        onFormChanged,
                        onPlateAction,
                        onVehicleClick,
                        isEditable,
                        onDeleteClick,
                        onSubmit
                    )
                    PlateHint(state, isEditable)
                    val errors = state.errors
                    ErrorText("vin", errors["vin"])
                    ErrorText("year", errors["year"])
                    val form = errors["form"]
                    // When the form is not editable, a missing form error is shown as identity_required
                    if (form != null || !isEditable) {
                        // Example: editable with no form error shows nothing; read-only with no
                        // form error shows identity_required; any present form error is shown as
                        // is.
                        ErrorText("form", form ?: "identity_required")
                    }
                    if (state.offline) {
                        Text(
                            text = stringResource(R.string.cust_offline),
                            modifier = Modifier.testTag("add-vehicle-offline"),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }
}
