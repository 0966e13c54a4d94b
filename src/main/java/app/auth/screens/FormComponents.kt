/*
 * Builds the Compose pieces that the customer and vehicle edit screens share: a Save and Cancel
 * button column, localized error text for customer fields and for vehicle error codes, two
 * single-line outlined text fields, and two Scaffold screens with a back-arrow top bar. The
 * screens hold no state of their own. They pass the caller's state and callbacks straight into
 * CustomerEditForm or EditVehicleContent, and they tag their root with the name of the layout
 * direction. Most of the capitalized members at the end forward to these functions under other
 * names.
 */
package app.auth.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.theme.MinControlHeight
import app.ui.theme.ProvideLayoutDirection
import app.vehicle.CustomerEditForm
import app.vehicle.EditCustomerUiState
import app.vehicle.EditVehicleContent
import app.vehicle.EditVehicleUiState
import net.mivalin.elmbridge.R

/** The shared pieces of the customer and vehicle forms. */
object FormComponents {
    @Composable
    fun labeledInputs(
        firstTag: String,
        secondTag: String,
        enabled: Boolean,
        onFirstClick: () -> Unit,
        onSecondClick: () -> Unit,
    ) {
        // Despite the function name, this renders a Save button above a Cancel button, and the
        // caller's tags go on the buttons so tests can find each one. Only Save obeys enabled, so
        // Cancel stays clickable even when Save is disabled.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Button(
                onClick = onFirstClick,
                modifier = Modifier.fillMaxWidth().heightIn(min = MinControlHeight).testTag(firstTag),
                enabled = enabled,
            ) {
                Text(stringResource(R.string.save))
            }
            OutlinedButton(
                onClick = onSecondClick,
                modifier = Modifier.fillMaxWidth().heightIn(min = MinControlHeight).testTag(secondTag),
            ) {
                Text(stringResource(R.string.cancel))
            }
        }
    }

    @Composable
    fun fieldErrorText(
        fieldName: String,
        errors: List<String>?,
    ) {
        // Null and empty lists render nothing, and when there are several errors only the first is
        // shown.
        if (errors == null || errors.isEmpty()) return
        val raw = errors.first()
        // Each known field picks its message differently. A name error keeps the raw text unless
        // it is blank or the bare key, so ["Too long"] shows "Too long" while ["name"] shows the
        // cust_error_name string. Phone and email always show their own string whatever the raw
        // text says. Any other field shows the raw text unchanged.
        val localized = when (fieldName) {
            "name" -> raw.takeIf { it.isNotBlank() && it != "name" }
                ?: stringResource(R.string.cust_error_name)

            "phone" -> stringResource(R.string.cust_error_phone)
            "email" -> stringResource(R.string.cust_error_email)
            else -> raw
        }
        // Blank text can only reach this point through the raw text of an unknown field or a blank
        // resource, and returning here avoids an empty error row.
        if (localized.isBlank()) return
        // The tag is built from the field name, for example "error-phone", in the same form
        // vehicleErrorText uses.
        Text(
            text = localized,
            modifier = Modifier.testTag("error-$fieldName"),
            color = MaterialTheme.colorScheme.error,
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun customerForm(
        state: EditCustomerUiState,
        onName: (String) -> Unit,
        onPhone: (String) -> Unit,
        onNotes: (String) -> Unit,
        onCancel: () -> Unit,
        onSave: () -> Unit,
        onRetry: () -> Unit,
    ) {
        // The root's state description becomes the LayoutDirection enum name, Ltr or Rtl.
        val layoutDirection = LocalLayoutDirection.current
        // Semantics block is rebuilt only when the layout direction changes
        val semanticsBlock: SemanticsPropertyReceiver.() -> Unit = remember(layoutDirection) {
            { stateDescription = layoutDirection.name }
        }
        // CustomerEditForm takes its callbacks in its own positional order (retry, save, cancel,
        // then the three field setters), which differs from this function's order. Its result is
        // then invoked with the scaffold padding. The three setters share one type, so swapping
        // two of them would still compile.
        Scaffold(
            modifier = Modifier.testTag("edit-customer-form").semantics(properties = semanticsBlock),
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.cust_edit_title)) },
                    navigationIcon = {
                        IconButton(onClick = onCancel) {
                            // With contentDescription null, the arrow has no spoken label of its
                            // own; tapping it calls onCancel, the same callback handed to the
                            // form.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                )
            },
        ) { paddingValues ->
            CustomerEditForm(state, onRetry, onSave, onCancel, onName, onPhone, onNotes)(paddingValues)
        }
    }

    @Composable
    fun vehicleErrorText(
        fieldName: String,
        errorCode: String?,
    ) {
        // Null or blank codes render nothing. The message depends only on the code, and fieldName
        // only builds the tag, so a "vin_check" code passed with field "vin" shows the
        // veh_error_vin_check string tagged "error-vin".
        if (errorCode == null || errorCode.isBlank()) return
        // Unknown codes fall through to else and are shown as raw text.
        val message = when (errorCode) {
            "year" -> stringResource(R.string.veh_error_year)
            "vin_char" -> stringResource(R.string.veh_error_vin_char)
            "vin_check" -> stringResource(R.string.veh_error_vin_check)
            "vin_in_use" -> stringResource(R.string.veh_error_vin_in_use)
            "vin_length" -> stringResource(R.string.veh_error_vin_length)
            else -> errorCode
        }
        Text(
            text = message,
            modifier = Modifier.testTag("error-$fieldName"),
            color = MaterialTheme.colorScheme.error,
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun vehicleForm(
        state: EditVehicleUiState,
        onNickname: (String) -> Unit,
        onMake: (String) -> Unit,
        onModel: (String) -> Unit,
        onYear: (String) -> Unit,
        onVin: (String) -> Unit,
        onPlate: (String) -> Unit,
        onCancel: () -> Unit,
        onSave: () -> Unit,
        onRetry: () -> Unit,
        onMakeSearch: (String) -> Unit,
        onDecodeVin: () -> Unit,
    ) {
        val layoutDirection = LocalLayoutDirection.current
        // Semantics block is rebuilt only when the layout direction changes
        val semanticsBlock: SemanticsPropertyReceiver.() -> Unit = remember(layoutDirection) {
            { stateDescription = layoutDirection.name }
        }
        // EditVehicleContent takes the padding first and then the callbacks in its own order:
        // retry, decode, save, cancel, nickname, make, make search, model, year, VIN, plate. Seven
        // of these callbacks are (String) -> Unit, so putting them in the wrong order here would
        // compile and wire the wrong field.
        Scaffold(
            modifier = Modifier.testTag("edit-vehicle-form").semantics(properties = semanticsBlock),
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.veh_edit_title)) },
                    navigationIcon = {
                        IconButton(onClick = onCancel) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                )
            },
        ) { paddingValues ->
            EditVehicleContent(
                paddingValues, state, onRetry, onDecodeVin, onSave, onCancel,
                onNickname, onMake, onMakeSearch, onModel, onYear, onVin, onPlate,
            )
        }
    }

    @Composable
    fun sectionCard(
        value: String,
        onValueChange: (String) -> Unit,
        label: String,
        tag: String,
        keyboardType: KeyboardType = KeyboardType.Text,
        isError: Boolean = false,
    ) {
        // This ProvideLayoutDirection wrapper and the isError flag are the only differences from
        // inputField, and the text field inside is otherwise identical.
        ProvideLayoutDirection {
            // The field is always single line, uses the caller's keyboard type, and has the same
            // MinControlHeight minimum as the buttons.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().heightIn(min = MinControlHeight).testTag(tag),
                label = { Text(label) },
                isError = isError,
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = true,
            )
        }
    }

    @Composable
    fun inputField(
        value: String,
        onValueChange: (String) -> Unit,
        label: String,
        tag: String,
        keyboardType: KeyboardType = KeyboardType.Text,
    ) {
        // This field uses the ambient layout direction unchanged and has no error state, so a
        // field that must show an error outline goes through sectionCard instead.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().heightIn(min = MinControlHeight).testTag(tag),
            label = { Text(label) },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
        )
    }

    // The shared form pieces under the names the edit screens call them by.

    @Composable
    fun FieldError(field: String, error: String?) = app.auth.screens.FieldError(field, error)

    /** A field for a code (VIN, plate) that reads left to right in either language. */
    @Composable
    fun CodeField(value: String, onValueChange: (String) -> Unit, label: String, tag: String) =
        sectionCard(value, onValueChange, label, tag)

    /**
     * Plain fields map to inputField here, while CodeField maps to sectionCard.
     */
    @Composable
    fun FormField(value: String, onValueChange: (String) -> Unit, label: String, tag: String) =
        inputField(value, onValueChange, label, tag)

    /**
     * The parameters map one to one onto labeledInputs, and saveEnabled controls only the Save
     * button.
     */
    @Composable
    fun SaveCancelBar(saveTag: String, cancelTag: String, saveEnabled: Boolean, onSave: () -> Unit, onCancel: () -> Unit) =
        labeledInputs(saveTag, cancelTag, saveEnabled, onSave, onCancel)
}
