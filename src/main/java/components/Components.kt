/*
 * Re-exports the shared auth-screen widgets and colours under other names. Each one is a one-line
 * call with the same arguments, so its result and any composition rules are those of the wrapped
 * function.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.auth.screens.bodyText
import app.auth.screens.caption
import app.auth.screens.formatNumber
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.labeledInput
import app.auth.screens.screenTitle
import app.auth.screens.selectableButton
import app.auth.screens.textButton
import app.ui.theme.LocalAppColors

/** The shared screen pieces under the names the Mode 06 and custom PID screens call them by. */
@Composable
fun SectionHeading(text: String) = screenTitle(text)

@Composable
fun BodyLine(text: String) = bodyText(text)

@Composable
fun RawDetails(raw: String) = caption(raw)

@Composable
fun LabeledButton(text: String, onClick: () -> Unit) = textButton(text, onClick)

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit) = selectableButton(text, onClick)

@Composable
fun LabeledTextField(label: String, value: String, onChange: (String) -> Unit) = labeledInput(label, value, onChange)

/**
 * Fully qualified because this function has the same name; an unqualified call would resolve to
 * itself and recurse forever.
 */
@Composable
fun SelectField(label: String, value: String, options: List<String>, onSelect: (String) -> Unit, id: String) =
    app.auth.screens.SelectField(label, value, options, onSelect, id)

fun formatValue(value: Double): String = formatNumber(value)

@Composable
fun mutedColor(): Color = getMutedColor()

@Composable
fun rawColor(): Color = getBorderColor()

/**
 * Reads the theme's warn colour from LocalAppColors, which is why it must run inside composition.
 */
@Composable
fun concerningColor(): Color = LocalAppColors.current.warn
