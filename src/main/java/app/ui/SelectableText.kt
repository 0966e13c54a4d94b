/*
 * Wraps a Material Text in a SelectionContainer, so its contents can be selected and copied while
 * keeping the caller's modifier and style.
 */
package app.ui

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/** Text the user can select and copy, such as the app's id. */
@Composable
fun SelectableText(text: String, modifier: Modifier, style: TextStyle) {
    SelectionContainer { Text(text, modifier, style = style) }
}
