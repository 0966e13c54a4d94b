/*
 * Runs one of four session actions chosen by auditAction, reading its three inputs differently in
 * each case. Case 0 saves make, model and year to the store as a user-chosen model. Case 1 calls
 * stopAll on the gate and queues an AuditClearJob on scanExecutor. Case 2 appends an alert, and
 * any other value adds a profile and selects it. The third input holds a String, a Boolean or a
 * Set<String> depending on the case, so callers must supply the type that case casts to.
 */
package app.advanced

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.session2.AuditClearJob
import app.session2.ScanSession
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.data.AlertSpec
import net.mivalin.elmbridge.data.ProfileSpec
import net.mivalin.elmbridge.obd.ExpectedSensors
import net.mivalin.elmbridge.obd.publishedSets

/** Advanced-screen actions: saving the model, running the audit job, adding alerts and profiles. */
class VehicleActions(
    private val viewModel: ScanSession,
    private val makeInput: MutableState<String>,
    private val modelInput: MutableState<String>,
    private val yearInput: MutableState<*>,
    private val auditAction: Int
) : () -> Unit {
    /** The alert form passes its draft threshold, PID and operator as they stand. */
    constructor(viewModel: ScanSession, first: String, second: String, third: String, auditAction: Int) :
        this(viewModel, mutableStateOf(first), mutableStateOf(second), mutableStateOf(third), auditAction)

    override fun invoke() {
        when (auditAction) {
            0 -> {
                val make  = makeInput.value
                val model = modelInput.value
                val year  = yearInput.value as String
            val store = viewModel.store
            val state = viewModel.state
            // Trimming first lets " 2018 " count as 2018; a non-number leaves y null and blocks
            // the save with a notice.
            val y = year.trim().toIntOrNull()
            if (make.isBlank() || model.isBlank() || y == null) {
                state.update {
                    it.copy(notice = "Make, model, and year are required.")
                }
            } else {
                val pids = ExpectedSensors.pids(make, model, y)
                store.make       = make.trim()
                store.model      = model.trim()
                store.year       = y.toString()
                store.modelDecided   = true
                store.modelSource    = "user"
                // modelConfirmed is true only when ExpectedSensors returns a PID set for this
                // make, model and year.
                store.modelConfirmed = pids != null
                // the live VIN, when one was already read this session
                val liveVin = state.value.scan?.get("vin")
                    ?.toString()?.let { v -> v.trim() }.orEmpty()
                // A VIN from the latest scan result replaces the stored one; when it is absent or
                // blank the stored VIN is kept.
                if (liveVin.isNotEmpty()) store.vin = liveVin
                store.touch()
                state.update {
                    it.copy(notice = "Model saved.")
                }
            }
        }
            1 -> {
                val cls = makeInput.value
                val bay = modelInput.value
                val dry = yearInput.value as Boolean
            val requirement = bay.trim()
                .toIntOrNull() ?: 0
            viewModel.gate.stopAll()
            viewModel.scanExecutor.execute(AuditClearJob(viewModel, dry, cls, requirement,
                bay))
        }
            2 -> {
                val threshold = makeInput.value.toDoubleOrNull()
                val liveField = modelInput.value
            // An alert needs a non-blank second input and a numeric first input; its id is the
            // current time in milliseconds.
            if (!liveField.isBlank() && threshold != null) {
                viewModel.store.alerts.add(AlertSpec(
                    System.currentTimeMillis().toString(),
                    modelInput.value.trim(),
                    yearInput.value as String,
                    threshold
                ))
                viewModel.store.touch()
            }
        }
            else -> {
                val nameInput = makeInput
                if (!nameInput.value.isBlank()) {
                @Suppress("UNCHECKED_CAST")
                val sets = yearInput.value as Set<String>
                val store = viewModel.store
                val built = ProfileSpec(
                    System.currentTimeMillis().toString(),
                    nameInput.value.trim(),
                    modelInput.value.trim(),
                    publishedSets(sets.toList())
                )
                store.profiles += built
                store.selectedProfile = built.id
                store.touch()
                // Clearing the name field after saving leaves the form ready for the next profile.
                nameInput.value = ""
                }
            }
        }
    }
}
