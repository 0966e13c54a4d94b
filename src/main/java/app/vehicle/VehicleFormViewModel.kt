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
import app.lifecycle.VinCameraSlot as VinScanner
import app.auth.screens.VinValidation as VinFormat
import app.garage.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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
    var scanner: VinScanner,
    val carVin: CarVin,
) : ViewModel() {

    var started = false

    val wmi: Map<String, String> = VinTables.wmi

    private val formState: MutableState<VehicleFormUiState> = mutableStateOf(
        VehicleFormUiState(
            "", "", "", "", "", "",
            false, false, emptyMap(), false, false, VehicleFormStep.Vin,
            false, false, false, null, false, false, false,
            VehicleExtras(), ObdLists.yearOptions(year), emptyList(), emptyList(),
            false, false, false,
        ),
    )

    fun applyError(error: ApiError) {
        // Known server codes land on the field they concern; any code not listed falls back to
        // vin, year or form, shown as its message or, if blank, the code itself.
        val errors: Map<String, String>? = when (error) {
            // The server's message with the other vehicle it names, when it names one.
            is VinInUse -> mapOf("vin" to listOfNotNull(error.message, error.otherVehicleLabel)
                .filter { it.isNotBlank() }.joinToString(" ").ifBlank { "vin_in_use" })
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
            state.extras.errors.value = errors.filterKeys { it in extrasKeys }
            state.copy(
                saving = false,
                decoding = false,
                fieldErrors = state.fieldErrors + errors,
                offline = false,
            )
        } else {
            // A failure with no field mapping sets failed instead of touching field errors.
            state.copy(saving = false, decoding = false, offline = true)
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

    fun decodeVin() {
        // Ignored while a lookup or save is running.
        if (!state.decoding && !state.saving) {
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
                    val fillYear = state.year.isBlank() && !state.yearLocked
                    val fillMake = state.make.isBlank() && !state.makeLocked
                    val fillModel = state.model.isBlank() && !state.modelLocked
                    val newYear = if (fillYear) yearText else state.year
                    val newMake = if (fillMake) make else state.make
                    val newModel = if (fillModel) model else state.model
                    state = state.copy(
                        make = newMake,
                        model = newModel,
                        year = newYear,
                        yearFromVin = state.yearFromVin || fillYear && yearText.isNotBlank(),
                        makeFromVin = state.makeFromVin || fillMake && make.isNotBlank(),
                        modelFromVin = state.modelFromVin || fillModel && model.isNotBlank(),
                        focusField = when {
                            newYear.isBlank() -> "year"
                            newMake.isBlank() -> "make"
                            newModel.isBlank() -> "model"
                            else -> null
                        },
                        vinDecoded = true,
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
        get() = formState.value
        set(value) {
            formState.value = value
        }


    /** The form's state under the name its screen and handlers use. */
    var uiState: VehicleFormUiState
        get() = state
        set(value) {
            state = value
        }

    val wmiTable: Map<String, String> get() = wmi

    val currentYear: Int get() = year

    // ---- the form's handlers --------------------------------------------------------------------

    /** A plate edit clears both the plate error and the form-level error. */
    fun onPlate(value: String) {
        state = state.copy(plate = value, fieldErrors = state.fieldErrors - "plate" - "form")
    }

    /** A make the user picks or types is theirs: a later decode leaves it, and models follow it. */
    fun onMake(value: String) {
        state = state.copy(make = value, fieldErrors = state.fieldErrors - "make", makeFromVin = false, makeLocked = true)
    }

    fun onModel(value: String) {
        state = state.copy(model = value, fieldErrors = state.fieldErrors - "model", modelFromVin = false, modelLocked = true)
    }

    /** The year is cut to its first 4 characters, e.g. "20245" becomes "2024". */
    fun onYear(value: String) {
        state = state.copy(year = value.take(4), fieldErrors = state.fieldErrors - "year", yearFromVin = false, yearLocked = true)
    }

    fun onNickname(value: String) {
        state = state.copy(nickname = value, fieldErrors = state.fieldErrors - "nickname" - "form")
    }

    /** A typed VIN is stored normalized; a camera scan no longer replaces it. */
    fun onVin(value: String) {
        state = state.copy(
            vin = VinFormat.normalize(value),
            fieldErrors = state.fieldErrors - "vin" - "form",
            vinTyped = true,
            vinDecoded = false,
        )
    }

    /** A VIN from the camera or the car: checked like a scan, and a valid one moves the form on. */
    fun updateVin(vin: String) {
        onVinScanned(vin)
        state = state.copy(vinContinuing = state.vinValid)
    }

    /** Next on the VIN step: a valid VIN moves to the model step and is decoded; any other shows its error. */
    fun next() {
        if (state.loading || state.step != InputStep.Vin) return
        val vinErr = VinFormat.validate(state.vin)
        if (!state.vin.isBlank() && vinErr == null) {
            toModelStep()
        } else {
            // A blank VIN takes this branch too, and gets the length message.
            state = state.copy(fieldErrors = state.fieldErrors + ("vin" to vinErrorCode(vinErr)))
        }
    }

    /** Skipping the VIN clears it and its error and moves to the model step. */
    fun skipVin() {
        if (state.loading) return
        state = state.copy(vin = "", fieldErrors = state.fieldErrors - "vin", step = InputStep.Model, vinContinuing = false)
    }

    /** From the model step on to the plate details; on any other step it does nothing. */
    fun addPlateDetails() {
        if (!state.loading && state.step == InputStep.Model) state = state.copy(step = InputStep.Plate)
    }

    /** Back one step; false on the first step, where the screen itself is left. */
    fun back(): Boolean = when (state.step) {
        InputStep.Vin -> false
        InputStep.Model -> {
            // A stale VIN message or spinner does not come back on the VIN step.
            state = state.copy(step = InputStep.Vin, fieldErrors = state.fieldErrors - "vin", decoding = false)
            true
        }
        InputStep.Plate -> {
            state = state.copy(step = InputStep.Model)
            true
        }
    }

    /** Opens the camera once, when the VIN step first shows; later calls do nothing. */
    fun openScanner() {
        if (!started && !state.loading && state.step == InputStep.Vin) {
            started = true
            viewModelScope.launch { cameraScan(true) }
        }
    }

    /** Another camera scan; unlike [openScanner] it may run again. */
    fun scan() {
        if (!state.loading) viewModelScope.launch { cameraScan(false) }
    }

    fun decode() = decodeVin()

    /** After a VIN was read or scanned, the form moves on by itself unless the VIN was typed. */
    fun continueAfterRead() {
        if (!state.vinContinuing || state.step != InputStep.Vin || state.vinTyped || state.loading) return
        val vinErr = VinFormat.validate(state.vin)
        if (!state.vin.isBlank() && vinErr == null) toModelStep()
    }

    /** A valid VIN moves the form on to the model step and is decoded. */
    private fun toModelStep() {
        // Moving past the VIN clears only the "vin" and "form" errors; the state is set before
        // decodeVin, so the decode sees the model step.
        state = state.copy(fieldErrors = state.fieldErrors - "vin" - "form", step = InputStep.Model, vinContinuing = false)
        decodeVin()
    }

    /** Makes from the catalog for a query of 2 characters or more; a shorter one keeps only the current make. */
    fun searchMakes(query: String) {
        val q = query.trim()
        if (q.length < 2) {
            state = state.copy(makeChoices = ObdLists.mergeWithCurrent(state.make, emptyList()))
        } else {
            viewModelScope.launch { fetchMakeChoices(q) }
        }
    }

    /** The catalog's models of the make (and year, when it parses); without a make only the current model. */
    fun loadModels() {
        val make = state.make.trim()
        if (make.isEmpty()) {
            state = state.copy(modelChoices = ObdLists.mergeWithCurrent(state.model, emptyList()))
            return
        }
        val year = state.year.toIntOrNull()
        viewModelScope.launch {
            val result = repository.api.listModels(make, year)
            // A failed lookup keeps the choices, merged with the current model.
            val names = if (result is Success) result.value.names else state.modelChoices
            state = state.copy(modelChoices = ObdLists.mergeWithCurrent(state.model, names))
        }
    }

    /** Reads the VIN through the chosen reader; a reader that can't be reached or gives no VIN says so. */
    fun readFromCar() {
        if (state.loading || state.readingCar || state.step != InputStep.Vin) return
        state = state.copy(readingCar = true)
        viewModelScope.launch {
            // The read runs on the IO dispatcher, not the calling one.
            val result = withContext(Dispatchers.IO) { carVin.readVin() }
            state = state.copy(readingCar = false)
            when (result) {
                is VinValue -> updateVin(result.value)
                // The pair replaces any earlier "vin" message, so only the latest reader message stays.
                NoVin -> state = state.copy(step = InputStep.Vin, fieldErrors = state.fieldErrors + ("vin" to "reader_empty"))
                VinUnavailable -> state = state.copy(step = InputStep.Vin, fieldErrors = state.fieldErrors + ("vin" to "reader_off"))
            }
        }
    }

    /**
     * Checks the form and saves the vehicle. The extras' own errors are written back every time,
     * before the other checks, so they show even when the save stops at those checks.
     */
    fun save() {
        if (state.loading) return
        val extrasErrors = validationErrors(state.extras)
        state.extras.errors.value = extrasErrors
        // A blank plate falls back to the one the plate details make, for the identity check.
        val plate = state.plate.ifBlank { plateText(state.extras) }
        val errs = LinkedHashMap<String, String>()
        // Identity: a VIN, a plate or a nickname.
        if (VinFormat.normalize(state.vin).isEmpty() && plate.isBlank() && state.nickname.isBlank()) {
            errs["form"] = "identity_required"
        }
        if (VinFormat.isYearInvalid(year, state.year)) errs["year"] = "year"
        VinFormat.validate(state.vin)?.let { errs["vin"] = vinErrorCode(it) }
        val all = errs + extrasErrors
        if (all.isNotEmpty()) {
            state = state.copy(fieldErrors = all)
            return
        }
        val extras = state.extras
        val plateNumber = digitsOnly(extras.plateNumber())
        val plateLetters = toUpperPlate(extras.plateLetters())
        viewModelScope.launch {
            saveVehicle(
                nickname = state.nickname.trim(),
                make = state.make.trim(),
                model = state.model.trim(),
                vin = VinFormat.normalize(state.vin),
                plate = plate.trim(),
                year = state.year.trim().toIntOrNull(),
                colour = colourText(extras),
                mileage = stripSeparators(extras.mileage()).toIntOrNull(),
                plateChanged = plateNumber.isNotEmpty() || plateLetters.isNotEmpty(),
                plateNumber = plateNumber,
                plateLetters = plateLetters,
            )
        }
    }

    /** A failed save: field errors where the server names a field, else the offline notice. */
    fun onSaveFailed(error: ApiError) = applyError(error)
}

fun vinErrorCode(error: VinError?): String = when (error) {
    VinError.Character -> "vin_char"
    VinError.CheckDigit -> "vin_check"
    // A null error maps to the length code so empty input still gets a message.
    VinError.Length, null -> "vin_length"
}
