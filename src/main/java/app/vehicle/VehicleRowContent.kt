/*
 * Lays out two equal-width buttons spaced 8dp apart. Each is enabled only when its caller flag
 * allows it and the vehicle isn't saving. Skip passes the current form state to onSkip and then
 * calls onSave, so skipping also goes through the save callback. Save calls onSave directly. The
 * test tags let UI tests find each button.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.ui.theme.Dimens

// Skip and save actions of the vehicle form; both are disabled while the vehicle is saving.
@Composable
fun VehicleRowContent(
    onSkip: (AddVehicleUiState) -> Unit,
    onSave: () -> Unit,
    vehicle: AddVehicleUiState,
    saveAllowed: Boolean,
    skipAllowed: Boolean,
) {
    // fillMaxWidth together with weight(1f) on both buttons splits the row's width in half.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val skipEnabled = skipAllowed && !vehicle.saving
        // onSkip always runs before onSave and receives the state captured at this composition.
        OutlinedButton(
            onClick = {
                onSkip(vehicle)
                onSave()
            },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = Dimens.secondaryButtonHeight)
                .testTag("skip-vehicle"),
            enabled = skipEnabled,
        ) {
            Text("Skip")
        }
        val saveEnabled = saveAllowed && !vehicle.saving
        // The minimum heights come from different theme values, so Save and Skip may differ in
        // height.
        Button(
            onClick = onSave,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = Dimens.primaryButtonHeight)
                .testTag("save-vehicle"),
            enabled = saveEnabled,
        ) {
            Text("Save")
        }
    }
}
