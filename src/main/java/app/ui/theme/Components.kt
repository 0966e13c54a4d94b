/*
 * Shared composables that give the screens one look: a card and a field column that space their
 * children, pill and chip surfaces tinted from the Material colour scheme, muted captions coloured
 * from LocalAppColors, and text that passes a left-to-right token through wrapWithIsolates so it
 * keeps its order inside right-to-left text. Each one only wraps a Material or foundation element
 * and reads its colours from composition locals, so it takes on whatever AppTheme provides above
 * it.
 */
package app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** A full-width card holding one section of a form or screen. */
@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth sits on the card and the 16 dp padding on the inner column, so the card spans
    // the width while its content is inset.
    Card(Modifier.fillMaxWidth()) {
        // The caller's lambda is passed straight to Column as its content, so children are laid
        // out in ColumnScope with 8 dp between each.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** One field of a form with the space below it. */
@Composable
fun fieldGroup(content: @Composable ColumnScope.() -> Unit) {
    // Unlike SectionCard this adds no padding, only 4 dp between its children, so outer spacing
    // comes from the enclosing column.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
}

/** A rounded tag around short content, such as a time or a phone number. */
@Composable
fun Pill(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // RoundedCornerShape(50) is a percentage, so the corner radius is half the height and the ends
    // are fully round whatever the content's size.
    Surface(modifier, shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.surfaceVariant) {
        // Centring vertically keeps an icon and text of different heights on one line.
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/**
 * Text overload of Pill: it delegates to the content version above, with the style defaulting to
 * the surrounding LocalTextStyle.
 */
@Composable
fun Pill(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    Pill(modifier) { Text(text, style = style) }
}

/** A small tinted box for a detail line. */
@Composable
fun InfoChip(content: @Composable () -> Unit) {
    // Dimens.r2 gives the 12 dp corner shared with banners, and secondaryContainer comes from the
    // active scheme, so the tint follows light or dark.
    Surface(shape = RoundedCornerShape(Dimens.r2), color = MaterialTheme.colorScheme.secondaryContainer) {
        Box(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) { content() }
    }
}

/** A small muted caption, such as a time stamp. */
@Composable
fun Label(text: String, modifier: Modifier = Modifier) {
    // Label and MutedText share the muted colour and differ only in typography role, labelMedium
    // here and bodyMedium below.
    Text(text, modifier, color = LocalAppColors.current.muted, style = MaterialTheme.typography.labelMedium)
}

/** Secondary text in the muted colour. */
@Composable
fun MutedText(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = LocalAppColors.current.muted, style = MaterialTheme.typography.bodyMedium)
}

/** A left-to-right token (plate, VIN, number) that keeps its order inside Arabic text. */
@Composable
fun IsolatedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
) {
    // The text goes through wrapWithIsolates before drawing, so callers pass the bare token, and
    // Color.Unspecified lets Text fall back to the style's colour.
    Text(wrapWithIsolates(text), modifier, color = color, style = style)
}

/** An isolated token in a fixed-width font, for a VIN read character by character. */
@Composable
fun MonoText(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    // Only the font family is replaced, so the incoming style's size and weight are kept; no
    // colour is passed, so IsolatedText's Unspecified default applies.
    IsolatedText(text, modifier, style.copy(fontFamily = FontFamily.Monospace))
}

/** A reader address, laid out left to right on a tinted ground. */
@Composable
fun AddressContainer(content: @Composable () -> Unit) {
    // Everything in content, including the start and end sides of the padding, is laid out in the
    // direction ProvideLayoutDirection sets rather than the screen's.
    ProvideLayoutDirection {
        // background is applied before padding, so the tint and its 8 dp rounded corners cover the
        // padded area as well as the content.
        Box(
            Modifier
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) { content() }
    }
}

/** Paints a screen's background and records it for contrast checks. */
fun Modifier.screenBackground(color: Color): Modifier =
    background(color).semantics { backgroundColor = color }
