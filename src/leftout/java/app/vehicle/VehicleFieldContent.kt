/*
 * Renders one vehicle text field chosen by kind: 0 shows a VIN field bound to state.vin, 1 a plate
 * field bound to state.plate, and any other value shows the plate field inside a card followed by
 * the plate lookup status. Both fields send every edit to the same onValueChange callback. Both
 * fields force left-to-right text and attach semantics that depend on the current layout
 * direction.
 */
package app.vehicle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import app.design.Dimens
import app.design.SectionCard
import app.forms.plateFieldSemantics
import app.forms.vinFieldSemantics

/**
 * kind is read on each composition, so changing it switches the rendered field; state supplies the
 * text values and the lookup status.
 */
class VehicleFieldContent(
    val state: UiState,
    val onValueChange: (String) -> Unit,
    val kind: Int
) {

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                val layoutDirection = LocalLayoutDirection.current
                // Forcing Ltr keeps the characters in typed order even when the surrounding layout
                // is right-to-left.
                val textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
                // Keyed on layoutDirection, so the semantics block is rebuilt only when the
                // direction flips, not on every keystroke.
                val fieldSemantics = remember(layoutDirection) { vinFieldSemantics(layoutDirection) }
                // singleLine keeps the field to one line; the minimum height comes from the design
                // dimens, and the width fills the parent.
                OutlinedTextField(
                    value = state.vin,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = Dimens.controlMinHeight)
                        .semantics(properties = fieldSemantics)
                        .testTag("field-vin"),
                    textStyle = textStyle,
                    label = VinEntryLabels.vinLabel,
                    singleLine = true
                )
            }
            1 -> {
                val layoutDirection = LocalLayoutDirection.current
                val textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
                // The plate field mirrors the VIN field, but uses plate semantics, the plate label
                // and its own test tag.
                val fieldSemantics = remember(layoutDirection) { plateFieldSemantics(layoutDirection) }
                OutlinedTextField(
                    value = state.plate,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = Dimens.controlMinHeight)
                        .semantics(properties = fieldSemantics)
                        .testTag("field-plate"),
                    textStyle = textStyle,
                    label = PlateEntryLabels.plateLabel,
                    singleLine = true
                )
            }
            else -> {
                // The plate field inside a card, followed by the plate lookup status
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionCard {
                        // Builds a fresh instance with kind 1 and invokes it at once, so the card
                        // holds exactly the plain plate field and plate edits reach the same
                        // onValueChange.
                        VehicleFieldContent(state, onValueChange, 1)()
                    }
                    // Placed below the card with 8.dp spacing and driven only by
                    // state.plateLookup.
                    PlateLookupStatus(state.plateLookup)
                }
            }
        }
    }
}
