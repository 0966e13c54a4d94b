/*
 * Thin wrappers that give the hub its own names for shared auth-screen widgets and theme colours.
 * Each one forwards to a single call and keeps no state.
 */
package app.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.auth.screens.sectionHeader
import app.auth.screens.selectableButton
import app.ui.theme.LocalAppColors

/** The hub's pieces: its action button, section eyebrow and text colours. */
@Composable
fun ActionButton(text: String, onClick: () -> Unit) = selectableButton(text, onClick)

@Composable
fun Eyebrow(text: String) = sectionHeader(text)

@Composable
fun inkColor(): Color = MaterialTheme.colorScheme.onBackground

@Composable
fun dimColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant

/**
 * Unlike ink and dim, this colour comes from the app's own LocalAppColors, not the Material colour
 * scheme.
 */
@Composable
fun dangerColor(): Color = LocalAppColors.current.danger
