/*
 * Adds or replaces a gauge definition using seven text fields, as a no-argument callback. The name
 * is trimmed and upper-cased, any gauge with that pid is removed, and a new GaugeSpec is appended
 * before the store's touch is called. A blank name does nothing.
 */
package app.advanced

import app.session2.ScanSession
import androidx.compose.runtime.MutableState
import net.mivalin.elmbridge.data.GaugeSpec
import java.util.Locale

class AddGaugeAction(
    private val model: ScanSession,
    private val nameState: MutableState<String>,
    private val minState: MutableState<String>,
    private val maxState: MutableState<String>,
    private val warnLowState: MutableState<String>,
    private val warnHighState: MutableState<String>,
    private val alertLowState: MutableState<String>,
    private val alertHighState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val name = nameState.value.trim().uppercase(Locale.ROOT)
        if (!name.isBlank()) {
            val store = model.store
            store.gauges = store.gauges.filterNot { it.pid == name }
            // Bounds that do not parse fall back to 0 and 100. Warning and alert limits that do
            // not parse stay null, so "abc" gives null.
            val min = minState.value.toDoubleOrNull() ?: 0.0
            val max = maxState.value.toDoubleOrNull() ?: 100.0
            store.gauges += listOf(
                GaugeSpec(
                    name, min, max,
                    warnLowState.value.toDoubleOrNull(),
                    warnHighState.value.toDoubleOrNull(),
                    alertLowState.value.toDoubleOrNull(),
                    alertHighState.value.toDoubleOrNull(),
                ),
            )
            model.store.touch()
        }
    }

}
