package app.vehicle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class AddCustomerViewModel(private val repository: VehicleRepository) : ViewModel() {
    /**
     * Starts with an empty form: no consent, nothing saving, no field errors, not offline and no
     * created customer id.
     */
    var state by mutableStateOf(
        AddCustomerUiState(
            name = "",
            phone = "",
            email = "",
            notes = "",
            consent = false,
            saving = false,
            fieldErrors = emptyMap(),
            offline = false,
            createdId = null,
            addVehicle = false,
        )
    )

    /** The form's state under the name its screen reads. */
    val uiState: AddCustomerUiState get() = state

    fun onName(value: String) {
        state = state.copy(name = value, fieldErrors = state.fieldErrors - "name")
    }

    /** The phone is kept with its digits folded to ASCII; it is checked only on save. */
    fun onPhone(value: String) {
        state = state.copy(phone = normalizeDigits(value), fieldErrors = state.fieldErrors - "phone")
    }

    fun onEmail(value: String) {
        state = state.copy(email = value, fieldErrors = state.fieldErrors - "email")
    }

    fun onNotes(value: String) {
        state = state.copy(notes = value, fieldErrors = state.fieldErrors - "notes")
    }

    fun onConsent(value: Boolean) {
        state = state.copy(consent = value)
    }

    /**
     * Saves the customer once; [addVehicle] says whether the vehicle form comes next. An invalid
     * phone shows only the phone error and sends nothing; a server error lands on its field, and
     * one without a field shows the offline notice.
     */
    fun save(addVehicle: Boolean) {
        val s = state
        if (s.saving || s.createdId != null) return
        val phone = validatePhone(s.phone)
        if (phone == null) {
            state = s.copy(fieldErrors = mapOf("phone" to listOf("invalid_phone")))
            return
        }
        state = s.copy(saving = true, fieldErrors = emptyMap(), offline = false)
        viewModelScope.launch {
            // Consent is sent only when given.
            repository.api.createCustomer(s.name.trim(), phone, s.email.trim(), s.notes.trim(), s.consent.takeIf { it })
                .fold(onSuccess = { created ->
                    state = state.copy(saving = false, createdId = created.id, addVehicle = addVehicle)
                }, onFailure = { error ->
                    val errors = fieldErrorsOf(error)
                    state = if (errors != null) {
                        state.copy(saving = false, fieldErrors = errors)
                    } else {
                        state.copy(saving = false, offline = true)
                    }
                })
        }
    }
}
