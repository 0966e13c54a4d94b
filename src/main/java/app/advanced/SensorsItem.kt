/*
 * Draws the sensors section: a title, the vehicle note built from the session and its state, then
 * each catalog group's lines in muted colour, and finally a note when the PID list is empty.
 */
package app.advanced

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.screenTitle
import app.advanced.AdvancedScreens.buildVehicleNote
import app.session2.BayState
import app.session2.ScanSession
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.obd.CatalogGroup

/**
 * The catalog groups with their lines. [pids] is not rendered; it only decides whether the
 * missing-list note is shown.
 */
@Composable
internal fun SensorsItem(
    bay: ScanSession,
    state: BayState,
    groups: List<CatalogGroup>,
    pids: List<Any?>,
) {
    screenTitle(stringResource(R.string.adv_sensors))
    Text(buildVehicleNote(bay, state), color = getBorderColor())
    groups.forEach { group ->
        if (group.path.isNotBlank()) {
            // A group with a blank path gets no header, so its lines follow straight on from the
            // previous group without the extra top padding.
            Text(group.path, Modifier.padding(top = 10.dp), color = getMutedColor())
        }
        group.lines.forEach { line -> Text(line, color = getMutedColor()) }
    }
    // Only emptiness is checked: any non-empty list, even one holding only nulls, hides the note.
    if (pids.isEmpty()) Text(stringResource(R.string.adv_no_pid_list), color = getBorderColor())
}
