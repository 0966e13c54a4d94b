/*
 * Supplies the small Compose pieces the screens share: text styles, buttons, inputs, a switch, a
 * trend chart and a gauge bar. All are colored through the getters further down. Those getters
 * read MaterialTheme.colorScheme or LocalAppColors at call time, so every piece follows the
 * current theme. Many later functions and the Components object only rename these pieces or
 * colors, so changing one base function changes every name that forwards to it.
 */
package app.auth.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.Dimens
import app.ui.theme.LocalAppColors
import app.ui.theme.wrapWithIsolates
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.GaugeBand

/**
 * Headers are uppercased before display, so callers may pass them in any case.
 */
@Composable
internal fun sectionHeader(text: String) = Text(
    text.uppercase(), Modifier.padding(top = 16.dp, bottom = 6.dp),
    color = getMutedColor(), fontSize = 11.sp, letterSpacing = 1.sp,
)

@Composable
internal fun screenTitle(text: String) = Text(
    text, Modifier.padding(bottom = 6.dp),
    color = getMutedColor(), fontSize = 22.sp,
)

/**
 * Non-empty text goes through wrapWithIsolates before display, and an empty caption is shown as
 * is.
 */
@Composable
internal fun caption(text: String) = Text(
    if (text.isEmpty()) text else wrapWithIsolates(text),
    color = getMutedColor(), fontSize = 13.sp, fontFamily = FontFamily.Monospace,
)

/**
 * Body text uses the border color, not the muted color that titles use.
 */
@Composable
internal fun bodyText(text: String) = Text(
    text, Modifier.padding(bottom = 10.dp),
    color = getBorderColor(), fontSize = 14.sp,
)

/**
 * The button never drops below 48dp in height, however short the label.
 */
@Composable
internal fun textButton(text: String, onClick: () -> Unit) = Button(
    onClick = onClick,
    modifier = Modifier
        .heightIn(min = 48.dp)
        .padding(vertical = 2.dp),
    colors = ButtonDefaults.buttonColors(
        containerColor = getBackgroundColor(), contentColor = getTextColor(),
    ),
) { Text(text) }

/** Full-width button; a selected one uses the app's selection color as its fill. */
@Composable
internal fun selectableButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    selected: Boolean = false,
) {
    // The disabled colors below replace this fill, so a selected button that is disabled still
    // shows the accent color.
    val bg = if (selected) LocalAppColors.current.selected else MaterialTheme.colorScheme.primary
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.buttonMinHeight)
            .padding(vertical = 4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = bg,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            disabledContainerColor = getAccentColor(),
            disabledContentColor = getBorderColor(),
        ),
    ) { Text(text) }
}

/**
 * All series are scaled together and drawn in palette order inside one canvas of 180dp height.
 */
@Composable
internal fun trendChart(series: List<List<Double>>) {
    // Series with fewer than 2 samples can't draw a segment — drop them.
    val drawable = series.filter { it.size >= 2 }
    if (drawable.isEmpty()) {
        // Shown when no series has two samples, which includes an empty list.
        Text(stringResource(R.string.adv_not_enough_samples), color = getBorderColor())
        return
    }

    // chartPalette is composable, so it is read here during composition; the Canvas draw block is
    // not a composable scope.
    val palette = chartPalette()

    Canvas(
        Modifier
            .fillMaxWidth()
            .height(180.dp)
            .padding(vertical = 8.dp),
    ) {
        val samples = drawable.flatten()
        // All series share one vertical scale, so their lines can be compared. If every sample is
        // equal, span falls back to 1.0 to avoid dividing by zero, and all lines sit on the bottom
        // edge.
        val low = samples.min()
        val high = samples.max()
        // Example: samples from 10 to 30 give a span of 20. A value of 20 sits at half height, 30
        // at the top edge and 10 at the bottom.
        val span = if (high > low) high - low else 1.0
        drawable.forEachIndexed { index, points ->
            // Series beyond the palette reuse its colors.
            val color = palette[index % palette.size]
            // Each series is stretched to the full width, so series of different lengths do not
            // line up by index. For example, 5 points on a 400px canvas give a step of 100px.
            val step = size.width / (points.size - 1)
            // A series of n points draws n - 1 segments, each joining one sample to the next.
            for (i in 1 until points.size) {
                drawLine(
                    color,
                    Offset(step * (i - 1), (size.height * (1 - (points[i - 1] - low) / span)).toFloat()),
                    Offset(step * i, (size.height * (1 - (points[i] - low) / span)).toFloat()),
                    strokeWidth = 2.dp.toPx(),
                )
            }
        }
    }
}

/** The chart of (time, value) points: only the values are drawn, evenly spaced. */
@JvmName("trendChartPoints")
@Composable
internal fun trendChart(series: List<List<Pair<Long, Double>>>) = trendChart(series.map { points -> points.map { it.second } })

/** Horizontal bar for [value] between [min] and [max]; shows [missing] when there is no value. */
@Composable
internal fun gaugeBar(
    value: Double?,
    min: Double,
    max: Double,
    missing: String,
    band: GaugeBand?,
) {
    // A null value shows only the message, and no canvas is drawn.
    if (value == null) {
        // A blank message is not a warning, so it uses the plain border color.
        val color = if (missing.isNotBlank()) LocalAppColors.current.warn else getBorderColor()
        Text(missing, color = color)
        return
    }
    // The empty part of the bar uses the outline color, and the fill uses the band's color.
    val track = getAccentColor()
    val colors = LocalAppColors.current
    // A non-null value requires a non-null band; the null branch throws. The band is not checked
    // when the value is null.
    val fill = when (band) {
        GaugeBand.Alert -> colors.selected
        GaugeBand.Warn -> colors.warn
        GaugeBand.Normal -> getTextColor()
        null -> throw NoWhenBranchMatchedException()
    }
    Canvas(
        Modifier
            .fillMaxWidth()
            .height(72.dp),
    ) {
        val span = max - min
        // The value is clamped to the track. With min 0 and max 100, the value 150 fills it fully
        // and -5 leaves it empty. A zero or inverted range draws no fill.
        val fraction = if (span > 0) ((value - min) / span).coerceIn(0.0, 1.0).toFloat() else 0f
        // The track is drawn first so the fill paints over it; reversing the order would hide the
        // fill.
        drawRect(track)
        drawRect(fill, size = Size(size.width * fraction, size.height))
    }
}

/**
 * The order sets each series' color: the first series is warn, the second the scheme's primary,
 * then card, then onBackground.
 */
@Composable
internal fun chartPalette(): List<Color> = listOf(
    LocalAppColors.current.warn, getTextColor(), getCardColor(), getMutedColor(),
)

/**
 * Each color getter maps a name to one theme slot, and the name does not match the slot. For
 * example, getTextColor is the scheme's primary and getMutedColor its onBackground.
 */
@Composable
internal fun getTextColor(): Color {
    return MaterialTheme.colorScheme.primary
}

@Composable
internal fun getMutedColor(): Color {
    return MaterialTheme.colorScheme.onBackground
}

@Composable
internal fun getAccentColor(): Color {
    return MaterialTheme.colorScheme.outline
}

@Composable
internal fun getBorderColor(): Color {
    return MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * getCardColor and getSelectedColor read the app's own color set instead of the Material scheme.
 */
@Composable
internal fun getCardColor(): Color {
    val C = LocalAppColors.current
    return C.card
}

@Composable
internal fun getBackgroundColor(): Color {
    return MaterialTheme.colorScheme.surfaceVariant
}

@Composable
internal fun getSelectedColor(): Color {
    val C = LocalAppColors.current
    return C.selected
}

@Composable
internal fun labeledSwitch(label: String, checked: Boolean, onChecked: (Boolean) -> Unit) {
    // Only the Switch reacts to taps; the label is plain text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Switch(checked = checked, onCheckedChange = onChecked)
        Text(label, color = getMutedColor())
    }
}

/** Single-line text field; [secure] masks the input, [number] asks for a decimal keyboard. */
@Composable
internal fun labeledInput(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    secure: Boolean = false,
    number: Boolean = false,
    // The names the advanced screens pass the same two choices under, and a monospace face.
    password: Boolean = false,
    numeric: Boolean = false,
    isNumeric: Boolean = false,
    allowDecimal: Boolean = false,
    monospace: Boolean = false,
) {
    // Each option is an OR of its synonyms: password or secure masks the text, and any of the four
    // numeric flags picks the decimal keyboard. The keyboard type only chooses which keyboard
    // appears, so onValueChange still receives any text entered. Both container colors are the
    // same, so focus shows only through the indicator, cursor and label colors.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        label = { Text(label) },
        textStyle = LocalTextStyle.current.copy(fontFamily = if (monospace) FontFamily.Monospace else null),
        visualTransformation = if (secure || password) {
            // This masks only what is displayed; value and onValue still carry the plain text.
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        },

        keyboardOptions = KeyboardOptions(
            keyboardType = if (number || numeric || isNumeric || allowDecimal) KeyboardType.Decimal else KeyboardType.Text,
        ),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = getBackgroundColor(),
            unfocusedContainerColor = getBackgroundColor(),

            focusedIndicatorColor = getTextColor(),
            unfocusedIndicatorColor = getAccentColor(),

            cursorColor = getTextColor(),

            focusedTextColor = getMutedColor(),
            unfocusedTextColor = getMutedColor(),

            focusedLabelColor = getTextColor(),
            unfocusedLabelColor = getBorderColor(),
        ),
    )
}

// ── The colours and pieces the advanced screens name, over the ones above. ──

@Composable
internal fun getNoSignalColor(): Color = LocalAppColors.current.warn

/**
 * The alert color is the danger color, which differs from the warn color used by gaugeBar and
 * getNoSignalColor.
 */
@Composable
internal fun getAlertColor(): Color = LocalAppColors.current.danger

/**
 * buildPalette gives the same four colors as chartPalette.
 */
@Composable
internal fun buildPalette(): List<Color> = chartPalette()

@Composable
internal fun okColor(): Color = LocalAppColors.current.success

/**
 * mutedColor() resolves to the border color. The text-color names below split between
 * getMutedColor and getBorderColor, so the word "muted" does not decide which one a name gets.
 */
@Composable
internal fun mutedColor(): Color = getBorderColor()

@Composable
internal fun valueColor(): Color = getMutedColor()

@Composable
internal fun bodyTextColor(): Color = getMutedColor()

@Composable
internal fun hintTextColor(): Color = getBorderColor()

@Composable
internal fun primaryTextColor(): Color = getMutedColor()

@Composable
internal fun secondaryTextColor(): Color = getBorderColor()

@Composable
internal fun mutedTextColor(): Color = getBorderColor()

/** Preformatted text, such as a stored crash report. */
@Composable
internal fun pre(text: String) = Text(text, color = getMutedColor(), fontSize = 12.sp, fontFamily = FontFamily.Monospace)

/**
 * ScreenTitle, SectionHeader and the capitalised names below are aliases that add nothing to the
 * piece they call.
 */
@Composable
internal fun ScreenTitle(text: String) = screenTitle(text)

@Composable
internal fun SectionHeader(text: String) = sectionHeader(text)

/**
 * DetailLine draws through caption, so it gets the monospace style and wrapWithIsolates.
 */
@Composable
internal fun DetailLine(text: String) = caption(text)

/**
 * ScanButton is always enabled and never selected.
 */
@Composable
internal fun ScanButton(text: String, onClick: () -> Unit) = selectableButton(text, onClick)

/**
 * BandLabel is a plain text field: not masked, with a text keyboard and the default font.
 */
@Composable
internal fun BandLabel(label: String, value: String, onValueChange: (String) -> Unit) = labeledInput(label, value, onValueChange)

/** The same pieces under the names the profile and read screens call them by. */
internal object Components {
    // The members forward to the top-level functions by full name, because an unqualified call
    // inside the object would resolve to the member itself.
    @Composable
    fun screenTitle(text: String) = app.auth.screens.screenTitle(text)

    @Composable
    fun sectionHeader(text: String) = app.auth.screens.sectionHeader(text)

    @Composable
    fun bodyText(text: String) = app.auth.screens.bodyText(text)

    @Composable
    fun caption(text: String) = app.auth.screens.caption(text)

    @Composable
    fun textButton(text: String, onClick: () -> Unit) = app.auth.screens.textButton(text, onClick)

    @Composable
    fun selectableButton(text: String, onClick: () -> Unit, enabled: Boolean = true, selected: Boolean = false) =
        app.auth.screens.selectableButton(text, onClick, enabled, selected)

    // Only label, value and onValueChange are exposed, so callers of this name always get a plain
    // text field.
    @Composable
    fun labeledInput(label: String, value: String, onValueChange: (String) -> Unit) =
        app.auth.screens.labeledInput(label, value, onValueChange)

    @Composable
    fun labeledSwitch(text: String, checked: Boolean, onChecked: (Boolean) -> Unit) =
        app.auth.screens.labeledSwitch(text, checked, onChecked)

    @Composable
    fun textColor(): Color = getTextColor()

    // mutedColor here is getMutedColor, unlike the top-level mutedColor(), which is the border
    // color.
    @Composable
    fun mutedColor(): Color = getMutedColor()

    @Composable
    fun borderColor(): Color = getBorderColor()

    // selectedColor and cardColor come from the app colors, and the other three from the Material
    // scheme.
    @Composable
    fun selectedColor(): Color = getSelectedColor()

    @Composable
    fun cardColor(): Color = getCardColor()
}
