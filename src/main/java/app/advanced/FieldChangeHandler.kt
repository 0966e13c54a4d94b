/*
 * Writes a make or model edit into its field and asks the session for matching models: a make edit
 * always searches, while a model edit searches only while the make field is non-blank.
 */
package app.advanced

import androidx.compose.runtime.MutableState
import app.session2.ScanSession

class FieldChangeHandler(
    private val viewModel: ScanSession,
    private val changedField: MutableState<String>,
    private val otherField: MutableState<String>,
    private val isMake: Boolean
) : (String) -> Unit {
    override fun invoke(value: String) {
        if (isMake) {
            changedField.value = value
            viewModel.searchModels(value, otherField.value)
        } else {
            changedField.value = value
            if (!otherField.value.isBlank()) {
                viewModel.searchModels(otherField.value, value)
            }
        }
    }
}
