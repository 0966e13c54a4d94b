/*
 * Describes one row of the advanced hub, with resources, icon, test tag and destructive flag.
 */
package app.advanced

import androidx.compose.ui.graphics.vector.ImageVector

data class AdvRow(val kind: String,
                          val titleRes: Int, val blurbRes: Int,
                          val painter: ImageVector, val testTag: String, val destructive: Boolean)

/** The hub's name for a row. */
typealias LinkPicker = AdvRow
