package app.vehicle

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.ApiError
import app.garage.ErrResult as ApiFailure
import app.garage.ServerError
import app.garage.ValidationFailed as ValidationError
import app.garage.VinInUse
import app.advanced.ObdLists
import app.scan.VinScanner
import app.vin.VinFormat
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.obd.VinTables
import net.mivalin.elmbridge.obd.decodeVehicle
import net.mivalin.elmbridge.obd.vdsModel

/**
 * ViewModel for the add-vehicle form: VIN entry, local decode and server error mapping.
 */
class VehicleFormViewModel(
    val repository: VinRepository,
    val scanId: Long,
    val year: Int,
    val scanner: VinScanner,
    val carVin: CarVin,
) : ViewModel() {

    var started = false

    val wmi: Map<String, String> = VinTables.wmi

    val uiState: MutableState<VehicleFormUiState> = mutableStateOf(
        VehicleFormUiState(
            "", "", "", "", "", "",
            false, false, emptyMap(), false, false, VehicleFormStep.Vin,
            false, false, false, null, false, false, false,
            VehicleExtras(), ObdLists.yearOptions(year), emptyList(), emptyList(),
            false, false, false,
        ),
    )

    private fun applyError(error: ApiError) {
        // Known server codes land on the field they concern; any code not listed falls back to
        // vin, year or form, shown as its message or, if blank, the code itself.
        val errors: Map<String, String>? = when (error) {
            is VinInUse -> mapOf("vin" to error.message.ifBlank { "vin_in_use" })
            is ServerError -> when (error.code) {
                "mileage_invalid" -> mapOf("mileage_km" to "mileage_invalid")
                "identity_required" -> mapOf("form" to "identity_required")
                "invalid_plate" -> mapOf(
                    "plate_number" to "invalid_plate",
                    "plate_letters" to "invalid_plate",
                )
                "colour_invalid" -> mapOf("colour" to "colour_invalid")
                else -> {
                    val field = when (error.code) {
                        "vin_invalid" -> "vin"
                        "model_year_invalid" -> "year"
                        else -> "form"
                    }
                    mapOf(field to error.message.ifBlank { error.code })
                }
            }
            is ValidationError -> if (error.errors.isEmpty()) null else error.errors
                .mapKeys {
                    // customer_id has no field of its own, so it is shown as a form-level error.
                    when (it.key) {
                        "model_year" -> "year"
                        "customer_id" -> "form"
                        else -> it.key
                    }
                }
                .mapValues { it.value.firstOrNull() ?: "" }
            else -> null
        }
        // New errors are added to existing ones, replacing only matching keys, while the extras
        // map is replaced outright with just its own keys.
        state = if (errors != null) {
            // Extras fields show their own errors inline
            val extrasKeys = setOf("plate_number", "plate_letters", "colour", "mileage_km")
            state.extras.fieldErrors.value = errors.filterKeys { it in extrasKeys }
            state.copy(
                saving = false,
                lookingUp = false,
                fieldErrors = state.fieldErrors + errors,
                failed = false,
            )
        } else {
            // A failure with no field mapping sets failed instead of touching field errors.
            state.copy(saving = false, lookingUp = false, failed = true)
        }
    }

    fun onVinScanned(raw: String) {
        val vin = VinFormat.normalize(raw)
        val error = VinFormat.validate(vin)
        // Any new scan resets the step and decode flags, so a rescanned VIN must be decoded again.
        if (vin.isEmpty() || error != null) {
            state = state.copy(
                vin = vin,
                fieldErrors = (state.fieldErrors - "form") + ("vin" to vinErrorCode(error)),
                step = VehicleFormStep.Vin,
                vinDecoded = false,
                vinValid = false,
            )
            return
        }
        state = state.copy(
            vin = vin,
            fieldErrors = state.fieldErrors - "vin" - "form",
            step = VehicleFormStep.Vin,
            vinDecoded = false,
            vinValid = true,
        )
    }

    fun vinErrorCode(error: VinError?): String = when (error) {
        VinError.InvalidChar -> "vin_char"
        VinError.CheckDigit -> "vin_check"
        // A null error maps to the length code so empty input still gets a message.
        VinError.Length, null -> "vin_length"
    }

    fun decodeVin() {
        // Ignored while a lookup or save is running.
        if (!state.lookingUp && !state.saving) {
            val error = VinFormat.validate(state.vin)
            if (!state.vin.isBlank() && error == null) {
                val vin = VinFormat.normalize(state.vin)
                // A VIN that decodes to nothing still goes to the server check below.
                val vehicle = decodeVehicle(vin, wmi, year)
                if (vehicle != null) {
                    val yearText = vehicle.year?.takeIf { it > 0 }?.toString() ?: ""
                    val make = vehicle.make
                    val model = vdsModel(vehicle.vin) ?: ""
                    // Only fill fields the user has not touched
                    val fillYear = state.year.isBlank() && !state.yearEdited
                    val fillMake = state.make.isBlank() && !state.makeEdited
                    val fillModel = state.model.isBlank() && !state.modelEdited
                    val newYear = if (fillYear) yearText else state.year
                    val newMake = if (fillMake) make else state.make
                    val newModel = if (fillModel) model else state.model
                    state = state.copy(
                        make = newMake,
                        model = newModel,
                        year = newYear,
                        yearAutoFilled = state.yearAutoFilled || fillYear && yearText.isNotBlank(),
                        makeAutoFilled = state.makeAutoFilled || fillMake && make.isNotBlank(),
                        modelAutoFilled = state.modelAutoFilled || fillModel && model.isNotBlank(),
                        focusField = when {
                            newYear.isBlank() -> "year"
                            newMake.isBlank() -> "make"
                            newModel.isBlank() -> "model"
                            else -> null
                        },
                    )
                }
                // Only failures are applied; a successful check leaves the state untouched.
                viewModelScope.launch {
                    val result = repository.api.checkVin(scanId, vin)
                    if (result is ApiFailure) applyError(result.error)
                }
                return
            }
            // Reached when the VIN is blank or fails validation.
            state = state.copy(fieldErrors = state.fieldErrors + ("vin" to vinErrorCode(error)))
        }
    }

    fun nextFocusField(): String {
        if (state.year.isBlank()) {
            return "year"
        }
        if (state.make.isBlank()) {
            return "make"
        }
        // Unlike the decode focus, this never returns null and falls back to model.
        return "model"
    }

    /**
     * Writes go through the MutableState so Compose sees every change.
     */
    var state: VehicleFormUiState
        get() = uiState.value
        set(value) {
            uiState.value = value
        }
}
