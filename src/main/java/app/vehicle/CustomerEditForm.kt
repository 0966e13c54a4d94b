/*
 * Draws the customer edit screen from one immutable EditCustomerUiState, picking a loading
 * spinner, a retry prompt or the editable form. Every edit, save, cancel and retry goes back out
 * through the constructor callbacks, so apart from the scroll position the form keeps no state of
 * its own. The caller builds it with the current state and handlers, then calls it with the
 * scaffold padding. Each new state needs a new instance to be drawn.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.FormComponents
import app.ui.theme.MinTouchTarget
import net.mivalin.elmbridge.R

/**
 * Stateless customer edit form: a spinner while the first load runs, a retry
 * prompt when it failed, otherwise the name/mobile/notes fields with their
 * errors and the save/cancel row.
 */
class CustomerEditForm(
    private val state: EditCustomerUiState,
    private val onRetry: () -> Unit,
    private val onSave: () -> Unit,
    private val onCancel: () -> Unit,
    private val onNameChange: (String) -> Unit,
    private val onPhoneChange: (String) -> Unit,
    private val onNotesChange: (String) -> Unit,
) {

    /**
     * As an operator, invoke lets a caller write form(padding) as if the form were a composable
     * function.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Only the spinner and retry branches use this modifier; the form branch applies the
        // padding in its own chain.
        val contentModifier = Modifier.padding(padding)

        when {
            // The spinner shows only while nothing has been loaded yet. For example, with
            // loading=true and name "Ana", the form stays visible and only its save button is
            // disabled.
            state.loading && state.name.isEmpty() && state.baselineName.isEmpty() -> {
                CircularProgressIndicator(
                    modifier = contentModifier.padding(16.dp)
                        .testTag("edit-customer-loading"),
                )
            }
            // The retry prompt replaces the form only when the load failed and no name is held. If
            // a name is present, the form stays and the failure just disables save.
            state.loadError && state.name.isEmpty() -> {
                Column(
                    modifier = contentModifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(stringResource(R.string.cust_offline))
                    Button(
                        onClick = onRetry,
                        modifier = Modifier.testTag("edit-customer-retry").heightIn(min = MinTouchTarget),
                    ) {
                        Text(stringResource(R.string.cust_offline))
                    }
                }
            }
            else -> {
                // imePadding comes after the scaffold padding, so the column also shrinks by the
                // keyboard height and the save/cancel bar stays above the keyboard.
                Column(modifier = Modifier.fillMaxSize().padding(padding).imePadding()) {
                    // Scrollable fields take the remaining height; the save/cancel row stays below.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        OutlinedTextField(
                            value = state.name,
                            onValueChange = onNameChange,
                            modifier = Modifier.fillMaxWidth().heightIn(min = MinTouchTarget)
                                .testTag("edit-field-name"),
                            label = { Text("Name") },
                            singleLine = true,
                        )
                        // The map lookup gives null when validationErrors has no entry under that
                        // key.
                        FormComponents.fieldErrorText("name", state.validationErrors["name"])
                        FormComponents.sectionCard(
                            state.phone, onPhoneChange, stringResource(R.string.cust_mobile),
                            "edit-field-phone",
                            androidx.compose.ui.text.input.KeyboardType.Phone,
                            true,
                        )
                        FormComponents.fieldErrorText("phone", state.validationErrors["phone"])
                        OutlinedTextField(
                            value = state.notes,
                            onValueChange = onNotesChange,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp)
                                .testTag("edit-field-notes"),
                            label = { Text("Notes") },
                        )
                        FormComponents.fieldErrorText("notes", state.validationErrors["notes"])

                        // The offline notice sits inside the scrolling column, so it can scroll
                        // out of view while the bar stays fixed.
                        if (state.offline) {
                            Text(
                                text = stringResource(R.string.cust_offline),
                                modifier = Modifier.testTag("edit-customer-offline"),
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    }

                    // Save is enabled only when every condition holds. With loading=false,
                    // loadError=false, hasChanges=true, saving=false and fieldErrors empty, it is
                    // enabled; flipping any one of them disables it. This check reads fieldErrors,
                    // while the texts above read validationErrors.
                    FormComponents.SaveCancelBar(
                        saveTag = "edit-customer-save",
                        cancelTag = "edit-customer-cancel",
                        saveEnabled = !state.loading && !state.loadError &&
                            state.hasChanges && !state.saving && state.fieldErrors.isEmpty(),
                        onSave = onSave,
                        onCancel = onCancel,
                    )
                }
            }
        }
    }
}
