/*
 * A function object for semantics blocks that writes the stored layout direction under the
 * capturedLayoutDirection key when applied to a receiver.
 */
package app.scan

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.LayoutDirection
import app.ui.theme.capturedLayoutDirection

class SemanticsSetter(
    val index: Int,
    val value: LayoutDirection
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics[capturedLayoutDirection] = this.value
    }

}
