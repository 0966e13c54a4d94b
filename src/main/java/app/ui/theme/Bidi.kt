/*
 * Keeps left-to-right text readable inside right-to-left screens, either by wrapping the string in
 * Unicode isolate marks or by forcing the layout direction of a subtree. It also records the
 * layout direction and text colours in semantics, so tests can assert on them.
 */
package app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection

/**
 * U+2068 opens a first-strong isolate and U+2069 closes it. Every wrap adds exactly these two
 * characters, so ABC becomes length 5.
 */
private const val FSI = '\u2068'
private const val PDI = '\u2069'

/**
 * Wraps a left-to-right token (VIN, plate, code, address) in a first-strong isolate, so Arabic
 * text around it does not reorder its characters. Callers skip empty text themselves.
 */
fun wrapWithIsolates(text: String): String = "$FSI$text$PDI"

/**
 * The JvmName keeps this extension's JVM signature from clashing with the top-level function,
 * which has the same name and the same String parameter.
 */
@JvmName("wrapWithIsolatesOf")
fun String.wrapWithIsolates(): String = wrapWithIsolates(this)

/** The layout direction a piece of text was laid out in, for tests to read. */
val capturedLayoutDirection = SemanticsPropertyKey<LayoutDirection>("CapturedLayoutDirection")

/**
 * Stores the direction under the key above, so a test can read it from the semantics tree.
 */
fun SemanticsPropertyReceiver.describeDirection(direction: LayoutDirection) {
    this[capturedLayoutDirection] = direction
}

/** Lays [content] out left to right: codes, addresses and numbers in an Arabic screen. */
@Composable
fun ProvideLayoutDirection(content: @Composable () -> Unit) {
    // Only the layout direction changes; the strings are not wrapped, so mixed-direction runs
    // inside may still need wrapWithIsolates.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr, content = content)
}

/** The colours text is drawn in and on, kept in semantics so a test can check their contrast. */
val InkColor = SemanticsPropertyKey<Color>("InkColor")
val BackgroundColor = SemanticsPropertyKey<Color>("BackgroundColor")

/**
 * Delegating to the key lets a semantics block set backgroundColor as a property.
 */
var SemanticsPropertyReceiver.backgroundColor: Color by BackgroundColor

/**
 * Only records the ink colour in semantics; the text is drawn in whatever colour the caller gives
 * it.
 */
fun Modifier.inkColor(color: Color): Modifier = semantics { this[InkColor] = color }
