/*
 * Validates the custom PID form and appends a new PidSpec to the session store's custom list. The
 * checks run in order (refused mode, blank PID, then Formula.accepts), and the first failure
 * writes a localized message into errorOutput and stops. On success the spec is added, the store
 * is touched and the error text is cleared.
 */
package app.advanced

import android.content.Context
import androidx.compose.runtime.MutableState
import app.session2.ScanSession
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.PidSpec
import net.mivalin.elmbridge.obd.Formula
import java.util.Locale

class CustomPidAdder(
    private val context: Context,
    private val viewModel: ScanSession,
    private val modeInput: MutableState<String>,
    private val errorOutput: MutableState<String>,
    private val pidInput: MutableState<String>,
    private val formulaInput: MutableState<String>,
    private val nameInput: MutableState<String>,
    private val bytesInput: MutableState<String>,
    private val unitInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Trimming and upper-casing first means an input such as " 08 " becomes "08" and is
        // refused like "08".
        val mode = modeInput.value.trim().uppercase(Locale.ROOT)
        // Modes 04 and 08 are refused outright.
        val refused = (mode == "04") || (mode == "08")
        if (refused) {
            errorOutput.value = context.getString(R.string.adv_pid_mode_refused, "04", "08")
        } else if (pidInput.value.isBlank()) {
            errorOutput.value = context.getString(R.string.adv_pid_required)
        } else if (!Formula.accepts(formulaInput.value)) {
            // Unsupported formulas stay blocked, with the reason shown.
            errorOutput.value = context.getString(R.string.adv_unsupported)
        } else {
            viewModel.store.customs += (PidSpec(
            if (nameInput.value.isBlank()) pidInput.value else nameInput.value,
            bytesInput.value.trim(),
            if (mode.isBlank()) "01" else mode,
            pidInput.value.trim(),
            formulaInput.value.trim(),
            unitInput.value.trim()
            ))
            viewModel.store.touch()
            errorOutput.value = ""
        }
    }
}
