/*
 * Saves an edited vehicle on the view model's scope: it marks the form as saving, builds the
 * request from a snapshot of the form and calls updateVehicle once. Optional details are sent only
 * when their include flag is set, and as null otherwise. A success stores the returned value in
 * saved. A failure becomes per-field errors when the error names a field, and sets the offline
 * flag otherwise.
 */
package app.vehicle

import androidx.lifecycle.viewModelScope
import app.garage.ErrResult as ApiFailure
import app.garage.Success as ApiSuccess
import app.garage.ServerError
import app.garage.ValidationFailed as ValidationError
import app.garage.VinInUse
import app.auth.screens.VinValidation as VinFormat
import kotlinx.coroutines.launch

/**
 * Submits the entered vehicle to the server and records the outcome in the state.
 */
fun VinLookupViewModel.submitScan(
    snapshot: EditVehicleUiState,
    includeColour: Boolean,
    extras: VehicleExtras,
    includeMileage: Boolean,
    includePlateNumber: Boolean,
    includePlateLetters: Boolean,
) {
    viewModelScope.launch {
        // The snapshot replaces the current state, clearing old field errors and the offline flag
        // before the request goes out.
        state = snapshot.copy(
            saving = true,
            fieldErrors = emptyMap(),
            offline = false,
        )
        val vin = VinFormat.normalize(snapshot.vin)
        val plate = snapshot.plate.trim()
        val make = snapshot.make.trim()
        val model = snapshot.model.trim()
        val nickname = snapshot.nickname.trim()
        // A year that isn't a whole number is sent as null.
        val modelYear = snapshot.year.trim().toIntOrNull()
        val colour = if (includeColour) VehicleExtrasFields.colour(extras) else null
        // Mileage is sent only when it is requested and passes mileageError. Its digits become the
        // number, and no digits give null.
        val mileage: Int? = if (includeMileage) {
            val raw = extras.mileage
            if (VehicleExtrasFields.mileageError(raw) == null) {
                val digits = VehicleExtrasFields.digitsOf(raw)
                if (digits.isNotEmpty()) digits.toInt() else null
            } else {
                null
            }
        } else {
            null
        }
        val plateNumber = if (includePlateNumber) extras.plateNumber.trim() else null
        val plateLetters = if (includePlateLetters) extras.plateLetters.trim() else null

        when (val result = api.updateVehicle(
            scanId,
            vin,
            plate,
            nickname,
            make,
            model,
            modelYear,
            colour,
            mileage,
            plateNumber,
            plateLetters,
        )) {
            is ApiSuccess -> state = state.copy(
                saving = false,
                saved = result.value,
                offline = false,
            )
            is ApiFailure -> {
                val error = result.error
                // Validation keys are renamed from model_year to year, and each key keeps only its
                // first message, or an empty string. For example, model_year with two messages
                // becomes year with the first one. Unknown server codes and any other error type
                // give null.
                val errors: Map<String, String>? = when (error) {
                    is VinInUse -> mapOf("vin" to "vin_in_use")
                    is ServerError -> when (error.code) {
                        "model_year_invalid" -> mapOf("year" to "year")
                        "vin_invalid", "vin_locked" -> mapOf("vin" to error.message.ifBlank { error.code })
                        else -> null
                    }
                    is ValidationError -> if (error.errors.isEmpty()) null else error.errors
                        .mapKeys { if (it.key == "model_year") "year" else it.key }
                        .mapValues { it.value.firstOrNull() ?: "" }
                    else -> null
                }
                // Field errors replace the whole map. A failure with no field to show is treated
                // as offline.
                state = if (errors != null) {
                    state.copy(saving = false, fieldErrors = errors, offline = false)
                } else {
                    state.copy(saving = false, offline = true)
                }
            }
        }
    }
}
