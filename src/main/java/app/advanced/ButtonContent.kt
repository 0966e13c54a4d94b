package app.advanced

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Text content of a button; kind 0 shows a space in place of blank text.
 */
class ButtonContent(private val text: String, private val kind: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Only kind 0 swaps blank text for a single space; other kinds show it unchanged.
        if (kind == 0) Text(if (text.isBlank()) " " else text) else Text(text)
    }

}
