/*
 * Draws one fault code as isolated text for the fault list. It carries a test tag per index, the
 * severity colour applied over the body style, and semantics built from the current layout
 * direction.
 */
package app.scan

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import app.ui.theme.IsolatedText

/**
 * One fault line's code, tagged with its index for tests ("fault-3"), in the body style tinted
 * with [severityColor]; the layout direction it is drawn in is kept in its semantics.
 */
@Composable
fun FaultBanner(faultLine: FaultLine, index: Int, severityColor: Color) {
    val direction = LocalLayoutDirection.current
    // Keyed on direction, so the semantics setter is built once per direction and rebuilt only
    // when the layout direction changes.
    val described = remember(direction) { SemanticsSetter(1, direction) }
    IsolatedText(
        faultLine.code,
        Modifier.testTag("fault-$index").semantics(properties = described),
        MaterialTheme.typography.bodyLarge.copy(color = severityColor),
    )
}
