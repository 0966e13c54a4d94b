package app.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.scan2.BaySheetContent
import app.scan2.ConfirmContent
import app.scan2.CurrentCarCard
import app.scan2.PickCarContent
import app.scan2.ReaderContent
import app.scan2.StatusContent
import app.ui.theme.MinTouchTarget
import app.ui3.ActionButton

/** Scrollable content of the scan screen's pull-to-refresh box. */
@Composable
fun BoxScope.ScanScreen(
    onBack: (() -> Unit)?,
    useSimulatedReader: Boolean,
    onCloseSelection: () -> Unit,
    state: ScanState,
    onToBay: () -> Unit,
    onBaySheetFieldPlate: (String) -> Unit,
    onBaySheetFieldMake: (String) -> Unit,
    onDismissBayFlow: () -> Unit,
    onBayOdometerChange: (String) -> Unit,
    onBayLicenseChange: (String) -> Unit,
    reader: ScanReader,
    onWalkInRoDraftDismiss: () -> Unit,
    onWalkInRoDraftRetry: () -> Unit,
    onPickForCar: (ScanCar) -> Unit,
    onCreateFromVehicle: () -> Unit,
    onQueryChange: (String) -> Unit,
    onCreateNewCustomer: () -> Unit,
) {
    // Scrolling lets tall stage content stay reachable inside the pull-to-refresh box.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A supplied onBack takes the button slot; otherwise To bay shows on every stage except
        // Pick.
        if (onBack != null) {
            // With the simulated reader, both buttons close the selection instead of running their
            // own callbacks.
            ActionButton(
                { if (!useSimulatedReader) onBack() else onCloseSelection() },
                Modifier.testTag("scan-back").heightIn(min = MinTouchTarget),
                false,
                null,
            ) {
                Text("Back")
            }
        } else if (state.stage != ScanStage.Pick) {
            ActionButton(
                { if (!useSimulatedReader) onToBay() else onCloseSelection() },
                Modifier.testTag("scan-to-bay").heightIn(min = MinTouchTarget),
                false,
                null,
            ) {
                Text("To bay")
            }
        }
        val car = state.car
        val stage = state.stage
        // The current car card stays hidden on Pick even when a car is set.
        if (car != null && stage != ScanStage.Pick) {
            CurrentCarCard(car)
        }
        // Stages are dispatched by their declaration order.
        when (stage.ordinal) {
            // Branches follow ScanStage positions, so reordering or inserting stages changes what
            // renders; ordinals 2 and 4 share StatusContent, and any ordinal above 5 throws.
            0 -> BaySheetContent(state, onBaySheetFieldPlate, onBaySheetFieldMake, onDismissBayFlow)
            1 -> ReaderContent(state, onBayOdometerChange, onBayLicenseChange, reader)
            2, 4 -> StatusContent(state, onCloseSelection)
            3 -> ConfirmContent(state, onWalkInRoDraftDismiss, onWalkInRoDraftRetry)
            5 -> PickCarContent(
                state,
                onPickForCar,
                onCreateFromVehicle,
                onToBay,
                onQueryChange,
                onCreateNewCustomer,
            )
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
