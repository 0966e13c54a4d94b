/*
 * Holds two form actions on the session. AlertUpdateAction passes an edited operator, threshold
 * and PID to the store's updateAlert for an existing alert id, but only when the threshold parses
 * as a Double. IssueAction posts a parts issue against the job open in the store. It requires a
 * non-blank job id and the customer confirmation flag, and otherwise writes a garage note and
 * posts nothing.
 */
package app.advanced

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.scan.ActionHandler
import app.session2.ScanSession
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.data.AlertSpec
import java.util.Locale

class AlertUpdateAction(
    private val viewModel: ScanSession,
    private val alert: AlertSpec,
    private val thresholdField: MutableState<String>,
    private val opField: MutableState<String>,
    private val pidField: MutableState<String>
) : () -> Unit {
    /** The alert row passes its edited threshold, operator and PID as they stand. */
    constructor(viewModel: ScanSession, alert: AlertSpec, threshold: String, op: String, pid: String) :
        this(viewModel, alert, mutableStateOf(threshold), mutableStateOf(op), mutableStateOf(pid))

    override fun invoke() {
        // Only a parsable threshold updates the stored alert
        val threshold = thresholdField.value.toDoubleOrNull()
        if (threshold != null) {
            // updateAlert takes the operator before the threshold.
            viewModel.store.updateAlert(alert.id, opField.value, threshold, pidField.value)
        }
    }
}

class IssueAction(
    private val viewModel: ScanSession,
    private val skuField: MutableState<String>,
    private val qtyField: MutableState<String>,
    private val reasonField: MutableState<String>,
    private val customerOk: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val sku = skuField.value
        val qty = qtyField.value
        val reason = reasonField.value
        val confirmed = customerOk.value
        val state = viewModel.state
        val store = viewModel.store
        val job = store.jobId
        if (job.isBlank()) {
            state.update { it.copy(garageNote = "Pick the open job first.") }
        } else if (!confirmed) {
            state.update { it.copy(garageNote = "Confirm the issue before the cage moves.") }
        } else {
            // The SKU is upper-cased with Locale.ROOT so the result does not depend on the device
            // locale, e.g. " ab-12 " is sent as "AB-12". qty is sent as trimmed text, and confirm
            // is always true because the unconfirmed case is handled above.
            viewModel.postWithFields("/api/edge/jobs/" + job + "/issues",
                linkedMapOf(
                    "sku"     to sku.trim().uppercase(Locale.ROOT),
                    "qty"     to qty.trim(),
                    "reason"  to reason.trim(),
                    "confirm" to true
                ), ActionHandler(viewModel, job))
        }
    }
}
