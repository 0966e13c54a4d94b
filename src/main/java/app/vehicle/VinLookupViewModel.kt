package app.vehicle

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garage.SearchApi
import app.advanced.ObdLists
import app.auth.screens.isYearInvalid
import app.auth.screens.normalizeVin
import app.auth.screens.validateVin
import app.garage.Err
import app.garage.Success
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.obd.vinFields
import net.mivalin.elmbridge.obd.VinTables

/**
 * Manual VIN entry, decode and save logic.
 */
class VinLookupViewModel(
    val api: SearchApi,
    val scanId: Long,
    val year: Int,
) : ViewModel() {

    val wmiTable: Map<String, String> = VinTables.wmi

    val uiState: MutableState<EditVehicleUiState> = mutableStateOf(
        EditVehicleUiState(
            yearChoices = ObdLists.yearOptions(year),
        ),
    )

    init {
        load()
    }

    var state: EditVehicleUiState
        get() = uiState.value
        set(value) {
            uiState.value = value
        }

    /**
     * Loads the vehicle into the form and its baseline, unless the user has edited it meanwhile.
     * A VIN that decodes gives the year, make and model; a stored colour that matches a swatch
     * picks it, any other goes under "Other".
     */
    fun load() {
        if (!state.hasBaselineChanges) state = state.copy(loading = true, loadError = false)
        viewModelScope.launch {
            when (val result = api.fetchVehicle(scanId)) {
                is Success -> if (state.hasBaselineChanges) {
                    state = state.copy(loading = false, loadError = false)
                } else {
                    val detail = result.value
                    val storedYear = detail.modelYear?.takeIf { it > 0 }?.toString() ?: ""
                    val vin = detail.vin ?: ""
                    val fields = vinFields(vin, wmiTable, year)
                    val extras = VehicleExtras()
                    val colour = detail.colour.trim()
                    val swatch = colourSwatches.firstOrNull { it.key.equals(colour, ignoreCase = true) }
                    extras.colour(if (swatch != null) swatch.key else if (colour.isEmpty()) "" else "Other")
                    extras.otherColour(if (swatch != null) "" else colour)
                    extras.mileage(detail.mileageKm?.toString() ?: "")
                    extras.plateNumber(detail.plateNumber)
                    extras.plateLetters(detail.plateLetters)
                    val make = fields?.make?.ifBlank { null } ?: detail.make
                    val model = fields?.model?.ifBlank { null } ?: detail.model
                    val modelYear = fields?.year?.ifBlank { null } ?: storedYear
                    state = EditVehicleUiState(
                        loading = false,
                        nickname = detail.nickname, make = make, model = model, year = modelYear,
                        vin = vin, plate = detail.plate, extras = extras,
                        baselineColour = colourText(extras), baselineMileage = extras.mileage(),
                        baselinePlateNumber = extras.plateNumber(), baselinePlateLetters = extras.plateLetters(),
                        baselineNickname = detail.nickname, baselineMake = make, baselineModel = model,
                        baselineYear = modelYear, baselineVin = vin, baselinePlate = detail.plate,
                        yearChoices = state.yearChoices,
                    )
                }
                is Err -> state = state.copy(loading = false, loadError = !state.hasBaselineChanges)
            }
        }
    }

    // Each edit clears only its own field's error.

    fun onNickname(value: String) {
        state = state.copy(nickname = value, fieldErrors = state.fieldErrors - "nickname")
    }

    fun onMake(value: String) {
        state = state.copy(make = value, fieldErrors = state.fieldErrors - "make")
    }

    fun onModel(value: String) {
        state = state.copy(model = value, fieldErrors = state.fieldErrors - "model")
    }

    /** The year is cut to its first 4 characters, e.g. "20245" becomes "2024". */
    fun onYear(value: String) {
        state = state.copy(year = value.take(4), fieldErrors = state.fieldErrors - "year")
    }

    /** The VIN is stored normalized, not as typed. */
    fun onVin(value: String) {
        state = state.copy(vin = normalizeVin(value), fieldErrors = state.fieldErrors - "vin")
    }

    fun onPlate(value: String) {
        state = state.copy(plate = value, fieldErrors = state.fieldErrors - "plate")
    }

    /** Makes from the catalog for a query of at least 2 characters (after trimming). */
    fun searchMakes(query: String) {
        val q = query.trim()
        if (q.length < 2) return
        viewModelScope.launch {
            val result = api.fetchMakeChoices(q)
            if (result is Success) state = state.copy(makeChoices = ObdLists.mergeWithCurrent(state.make, result.value))
        }
    }

    /** The catalog's models for the make and year; a blank make looks nothing up. */
    fun loadModels() {
        val make = state.make.trim()
        if (make.isEmpty()) return
        val year = state.year.toIntOrNull()
        viewModelScope.launch {
            val result = api.listModels(make, year)
            if (result is Success) state = state.copy(modelChoices = ObdLists.mergeWithCurrent(state.model, result.value.names))
        }
    }

    /**
     * Checks the form and saves what changed. The year and VIN are checked here and the details by
     * their own rules; the details' errors show under their fields.
     */
    fun save() {
        val s = state
        if (!s.hasChanges) return
        val errs = LinkedHashMap<String, String>()
        val extrasErrors = validationErrors(s.extras)
        if (isYearInvalid(year, s.year)) errs["year"] = "year"
        validateVin(s.vin)?.let { errs["vin"] = vinErrorCode(it) }
        // The details' errors are replaced only when there are new ones.
        if (extrasErrors.isNotEmpty()) s.extras.errors.value = extrasErrors
        if (errs.isNotEmpty() || extrasErrors.isNotEmpty()) {
            state = s.copy(fieldErrors = errs)
            return
        }
        // Each detail is sent only when it differs from the loaded value.
        submitScan(
            s,
            colourText(s.extras).trim() != s.baselineColour.trim(),
            s.extras,
            s.extras.mileage.trim() != s.baselineMileage.trim(),
            s.extras.plateNumber.trim() != s.baselinePlateNumber.trim(),
            s.extras.plateLetters.trim() != s.baselinePlateLetters.trim(),
        )
    }
}
