/*
 * Shows the trace size in bytes, switching to a truncation message when the scan result marks the
 * trace as cut short.
 */
package app.advanced

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.auth.screens.getBorderColor
import app.auth.screens.screenTitle
import app.session2.BayState
import net.mivalin.elmbridge.R

/** Shows the trace size in bytes, noting when the trace was truncated. */
@Composable
internal fun TraceItem(state: BayState, traceBytes: Int) {
    screenTitle(stringResource(R.string.adv_trace))
    // This counts as truncated only when the scan is a map and the key holds exactly Boolean true;
    // a missing key, a non-map scan or a string value all read as not truncated.
    val truncated = (state.scan as? Map<*, *>)?.get("trace_truncated") == true
    val label = if (truncated) stringResource(R.string.adv_trace_truncated, traceBytes)
    else stringResource(R.string.adv_trace_bytes, traceBytes)
    Text(label, color = getBorderColor())
}
