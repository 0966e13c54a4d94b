package app.vehicle

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.ApiError
import app.garage.SearchApi
import app.garage.ValidationFailed
import kotlinx.coroutines.launch

class EditCustomerViewModel(
    private val id: Long,
    private val api: SearchApi,
) : ViewModel() {
    /**
     * This is Compose snapshot state, so composables reading [state] recompose on every
     * assignment.
     */
    private val uiState = mutableStateOf(EditCustomerUiState())

    var state: EditCustomerUiState
        get() = uiState.value
        set(value) { uiState.value = value }

    init {
        // Initial load; the edited fields and the baseline start out equal.
        viewModelScope.launch {
            // On failure only the flags change. Fields and baselines keep their equal empty
            // defaults, so hasChanges stays false.
            api.customer(id).fold(onSuccess = { c ->
                state = EditCustomerUiState(
                    loading = false,
                    name = c.name,
                    phone = c.phone,
                    notes = c.notes,
                    baselineName = c.name,
                    baselinePhone = c.phone,
                    baselineNotes = c.notes,
                )
            }, onFailure = {
                state = state.copy(loading = false, loadError = true)
            })
        }
    }

    fun onName(value: String) {
        state = state.copy(name = value, fieldErrors = state.fieldErrors - "name")
    }

    /** The phone is kept with its digits folded to ASCII; it is checked only on save. */
    fun onPhone(value: String) {
        state = state.copy(phone = normalizeDigits(value), fieldErrors = state.fieldErrors - "phone")
    }

    fun onNotes(value: String) {
        state = state.copy(notes = value, fieldErrors = state.fieldErrors - "notes")
    }

    /** Loads the customer again; fields the user has edited are left as they are. */
    fun load() {
        if (!state.hasChanges) state = state.copy(loading = true, loadError = false)
        viewModelScope.launch {
            api.customer(id).fold(onSuccess = { c ->
                // Checked again after the call: edits made meanwhile are never overwritten.
                state = if (state.hasChanges) {
                    state.copy(loading = false, loadError = false)
                } else {
                    EditCustomerUiState(
                        loading = false, name = c.name, phone = c.phone, notes = c.notes,
                        baselineName = c.name, baselinePhone = c.phone, baselineNotes = c.notes,
                    )
                }
            }, onFailure = {
                state = state.copy(loading = false, loadError = state.baselineName.isEmpty() && state.name.isEmpty())
            })
        }
    }

    /**
     * Saves a changed form once. The phone must pass the local check first, else only the phone
     * error shows; a server error lands on its field, and one without a field is the offline notice.
     */
    fun save() {
        val s = state
        if (s.loading || s.saving || !s.hasChanges || s.saved != null) return
        val phone = validatePhone(s.phone)
        if (phone == null) {
            state = s.copy(fieldErrors = mapOf("phone" to listOf("invalid_phone")))
            return
        }
        state = s.copy(saving = true, fieldErrors = emptyMap(), offline = false)
        viewModelScope.launch {
            api.updateCustomer(id, s.name.trim(), phone, s.notes.trim()).fold(onSuccess = { saved ->
                state = state.copy(saving = false, saved = saved, offline = false)
            }, onFailure = { error ->
                val errors = fieldErrorsOf(error)
                state = if (errors != null) {
                    state.copy(saving = false, fieldErrors = errors, offline = false)
                } else {
                    state.copy(saving = false, offline = true)
                }
            })
        }
    }
}

/**
 * A failed customer save's field errors: the server's per-field messages, or null when the
 * failure names no field (no connection, or any other error), which the forms show as offline.
 */
internal fun fieldErrorsOf(error: ApiError): Map<String, List<String>>? =
    (error as? ValidationFailed)?.errors?.takeIf { it.isNotEmpty() }
