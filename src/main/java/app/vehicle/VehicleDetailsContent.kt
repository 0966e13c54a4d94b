/*
 * Shows either a scan detail or the vehicle page, depending on whether a scan is selected in
 * state. The vehicle page stacks an optional header, a primary scan button, an edit button, the
 * history content and a clickable row that opens advanced options. Every action is a callback
 * passed in at construction; the class keeps no state of its own and reads state on each
 * composition.
 */
package app.vehicle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.HistoryContent
import app.auth.screens.ScanDetail
import app.auth.screens.VehicleHeader
import app.ui.theme.AccentColors
import app.ui.theme.Dimens
import net.mivalin.elmbridge.R

/**
 * onVinChange takes a Long here and is shared by both ScanDetail and HistoryContent; the other
 * callbacks are each wired to a single control.
 */
class VehicleDetailsContent(
    val state: VehicleHistoryUiState,
    val onVinChange: (Long) -> Unit,
    val onScanClick: () -> Unit,
    val accentColors: AccentColors,
    val onEditClick: () -> Unit,
    val onVehicleClick: () -> Unit,
    val onSaveClick: () -> Unit,
    val onAdvancedClick: () -> Unit,
    val onPlateAction: () -> Unit
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        // A non-null selectedId replaces the whole page, so none of the buttons or history are
        // shown while a detail is open.
        if (state.selectedId != null) {
            ScanDetail(state, onVinChange, Modifier.padding(padding))
        } else {
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The header appears only when a vehicle is loaded; otherwise the column starts
                // with the scan button.
                state.vehicle?.let {
                    VehicleHeader(it, onPlateAction)
                }
                Button(
                    onClick = onScanClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.primaryButtonMinHeight)
                        .testTag("scan-this-vehicle"),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = accentColors.container,
                        contentColor = accentColors.content
                    ),
                    content = VehicleDetailsLabels.scanVehicle
                )
                OutlinedButton(
                    onClick = onEditClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.controlMinHeight)
                        .testTag("edit-vehicle-details"),
                    content = VehicleDetailsLabels.editDetails
                )
                // History receives the vehicle, scan-selection and save callbacks, so the list
                // inside it can also drive navigation and saving.
                HistoryContent(state, onVehicleClick, onVinChange, onSaveClick)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.controlMinHeight)
                        .testTag("vehicle-advanced")
                        .clickable(onClick = onAdvancedClick),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) takes the remaining width, pushing the chevron to the end of the
                    // row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.adv_open),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = stringResource(R.string.adv_open_detail),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // No content description: the icon is decorative and the two texts already
                    // describe the row.
                    Icon(chevronForward, contentDescription = null)
                }
            }
        }
    }
}

/** The vehicle page's button texts. */
object VehicleDetailsLabels {
    /**
     * Labels are composable lambdas with a RowScope receiver so they can be passed directly as
     * button content; stringResource resolves them at composition time.
     */
    val scanVehicle: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.veh_scan_this)) }
    val editDetails: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.edit_vehicle)) }
}
