/*
 * Lays out the scan screen as one scrolling column. The column holds an optional navigation
 * button, a card for the current car outside the Pick stage, then the panel for the current stage.
 * State and callbacks come from the caller, and each callback is passed only to the panel that
 * uses it. When useSimulatedReader is set, both navigation buttons call onCloseSelection instead
 * of their own callback.
 */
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.scan2.IdleContent as BaySheetContent
import app.scan2.ScanFailed as ConfirmContent
import app.scan2.ScanContextLine as CurrentCarCard
import app.scan2.KeptContent as PickCarContent
import app.scan2.showReaderScreen as ReaderContent
import app.scan2.ScanProgress as StatusContent
import app.ui.theme.MinTouchTarget

/** Scrollable content of the scan screen's pull-to-refresh box. */
@Composable
fun BoxScope.ScanScreen(
    onBack: (() -> Unit)?,
    useSimulatedReader: Boolean,
    onCloseSelection: () -> Unit,
    state: ScanState,
    onToBay: () -> Unit,
    onBaySheetFieldPlate: (String) -> Unit,
    onBaySheetFieldMake: (ScanCar) -> Unit,
    onDismissBayFlow: () -> Unit,
    onBayOdometerChange: (String) -> Unit,
    onBayLicenseChange: (ReaderChoice) -> Unit,
    reader: ScanPrefs,
    onWalkInRoDraftDismiss: () -> Unit,
    onWalkInRoDraftRetry: () -> Unit,
    onPickForCar: (String) -> Unit,
    onCreateFromVehicle: () -> Unit,
    onQueryChange: (ScanCar) -> Unit,
    onCreateNewCustomer: () -> Unit,
) {
    // Padding comes after verticalScroll, so it is applied inside the scrolled content rather than
    // around the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Back takes priority. Without onBack, the To bay button appears only outside the Pick
        // stage, so Pick shows no top button.
        if (onBack != null) {
            TextButton(
                { if (!useSimulatedReader) onBack() else onCloseSelection() },
                Modifier.testTag("scan-back").heightIn(min = MinTouchTarget),
            ) {
                Text("Back")
            }
        } else if (state.step != ScanStage.Pick) {
            TextButton(
                { if (!useSimulatedReader) onToBay() else onCloseSelection() },
                Modifier.testTag("scan-to-bay").heightIn(min = MinTouchTarget),
            ) {
                Text("To bay")
            }
        }
        // Reading state into locals lets the null check smart-cast car and keeps the check and the
        // card using the same values.
        val car = state.car
        val stage = state.step
        if (car != null && stage != ScanStage.Pick) {
            CurrentCarCard(car)
        }
        // Stages are dispatched by their declaration order.
        when (stage.ordinal) {
            // Reordering ScanStage entries changes which panel each stage shows, because the match
            // is on the ordinal and not on the entry.
            0 -> BaySheetContent(state, onBaySheetFieldPlate, onBaySheetFieldMake, onDismissBayFlow)
            1 -> ReaderContent(state, onBayOdometerChange, onBayLicenseChange, reader)
            // Ordinals 2 and 4 share the status panel, which also receives onCloseSelection.
            2, 4 -> StatusContent(state, onCloseSelection)
            3 -> ConfirmContent(state, onWalkInRoDraftDismiss, onWalkInRoDraftRetry)
            // This panel also gets onToBay, the same callback the To bay button uses.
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
