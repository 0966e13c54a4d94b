/*
 * Holds two row-scoped composable lambdas that show a string resource as text, so callers can pass
 * them directly as button content.
 */
package app.vehicle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.mivalin.elmbridge.R

/** Labels for the add-plate and scan action buttons. */
object ScanButtonContent {
    val ADD_PLATE_BUTTON: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cust_add_plate)) }
    val SCAN_BUTTON: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.veh_scan_this)) }
}
