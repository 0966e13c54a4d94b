/*
 * Writes the fixed layout direction into a semantics receiver each time it is invoked, and sets
 * the enabled key to true only when enabled.
 */
package app.vehicle

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.LayoutDirection
import app.ui.theme.BidiKt

class SemanticsLambda(
    private val value: LayoutDirection,
    private val enabled: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(props: SemanticsPropertyReceiver) {
        props[BidiKt.capturedLayoutDirection] = value
        if (enabled) props[TransportConnector.enabledKey] = true
    }
}
