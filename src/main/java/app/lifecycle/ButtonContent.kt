/*
 * Holds the Allow and torch button contents as stored composable lambdas, each showing one string
 * resource, so the same instances are passed on every recomposition.
 */
package app.lifecycle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.mivalin.elmbridge.R

/** Labels of the slot's Allow and torch buttons. */
internal object ButtonContent {
    val allowa: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.veh_cam_allow)) }
    val torcha: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.veh_cam_torch)) }
}
