/*
 * Runs one lookup against the view model's repository API and writes the outcome into the view
 * model's `uiState`. Kind 0 decodes a VIN: it merges the server reply with a local decode, keeps
 * locked fields, marks which fields came from the VIN and picks the first empty field to focus.
 * Kind `MAKES` fetches make choices, and on error it re-merges the current make into the existing
 * list.
 */
package app.vehicle

import app.advanced.ObdLists.mergeWithCurrent
import app.auth.screens.normalizeVin
import app.garage.ErrResult
import app.garage.Success
import net.mivalin.elmbridge.obd.decodeVehicle
import net.mivalin.elmbridge.obd.vdsModel

/**
 * One lookup job (VIN decode or make-choice fetch).
 */
private class VehicleLookupJob(
    private val kind: Int,
    private val viewModel: VehicleFormViewModel,
    private val vin: String,
) {
    companion object {
        const val MAKES = 1
    }

    /**
     * Any `kind` other than 0 or `MAKES` does nothing.
     */
    suspend fun run() {
        when (kind) {
            0 -> decodeAndFill()
            MAKES -> fetchMakes()
        }
    }

    private suspend fun decodeAndFill() {
        // `decoding` is set to false again only in the success branch's final copy.
        viewModel.uiState = viewModel.uiState.copy(decoding = true, offline = false)
        when (val result = viewModel.repository.api.decodeVin(vin)) {
            is Success -> {
                val decoded = result.value
                // The local decode supplies the year and make, and it is also the first choice for
                // the model; the server reply is only a fallback for the model.
                val local = decodeVehicle(vin, viewModel.wmiTable, viewModel.currentYear)
                val autoYear =
                    local
                        ?.year
                        ?.takeIf { it > 0 }
                        ?.toString()
                        .orEmpty()
                val autoMake =
                    local
                        ?.make
                        .orEmpty()
                val localModel =
                    local
                        ?.vin
                        ?.let(::vdsModel)
                        .orEmpty()
                val serverModel = decoded.model.trim()
                // The state is read again after the suspending call, so edits and locks made
                // during the request are kept.
                val state = viewModel.uiState
                val newYear = if (state.yearLocked) state.year else autoYear
                val newMake = if (state.makeLocked) state.make else autoMake
                val newModel =
                    when {
                        state.modelLocked -> state.model
                        localModel.isNotEmpty() -> localModel
                        serverModel.isNotEmpty() -> serverModel
                        else -> state.model
                    }
                // For example, with the model unlocked, no local model, a server model of
                // "Corolla" and a blank current model, the model becomes "Corolla" and
                // `modelFromVin` turns true. If the current model was "X", the model still becomes
                // "Corolla", but `modelFromVin` keeps its old value.
                val modelFilledFromServer =
                    !state.modelLocked &&
                        localModel.isEmpty() &&
                        serverModel.isNotEmpty() &&
                        state.model.isBlank()
                // The server's VIN is normalized, and the VIN that was sent is used if it comes
                // back blank.
                val vinValue = normalizeVin(decoded.vin).ifBlank { vin }
                val newYearFromVin = if (state.yearLocked) state.yearFromVin else autoYear.isNotBlank()
                val newMakeFromVin = if (state.makeLocked) state.makeFromVin else autoMake.isNotBlank()
                val newModelFromVin =
                    if (state.modelLocked) {
                        state.modelFromVin
                    } else {
                        localModel.isNotBlank() || modelFilledFromServer || state.modelFromVin
                    }
                // Focus moves to the first blank field, checked in the order year, make, model,
                // and is null when all three are filled.
                val nextMissing =
                    when {
                        newYear.isBlank() -> "year"
                        newMake.isBlank() -> "make"
                        newModel.isBlank() -> "model"
                        else -> null
                    }
                viewModel.uiState =
                    state.copy(
                        vin = vinValue,
                        decoding = false,
                        make = newMake,
                        model = newModel,
                        year = newYear,
                        yearFromVin = newYearFromVin,
                        makeFromVin = newMakeFromVin,
                        modelFromVin = newModelFromVin,
                        focusField = nextMissing,
                    )
            }

            is ErrResult -> {
                viewModel.applyError(result.error)
                // After an error, focus is set only on the Model step, and only when no field is
                // focused yet.
                if (viewModel.uiState.step == FormStep.Model &&
                    viewModel.uiState.focusField == null
                ) {
                    viewModel.uiState =
                        viewModel.uiState.copy(focusField = viewModel.nextFocusField())
                }
            }
        }
    }

    /**
     * Here `vin` holds the make search query, not a VIN.
     */
    private suspend fun fetchMakes() {
        when (val result = viewModel.repository.api.fetchMakeChoices(vin)) {
            is Success ->
                viewModel.uiState =
                    viewModel.uiState.copy(
                        makeChoices = mergeWithCurrent(viewModel.uiState.make, result.value),
                    )

            is ErrResult ->
                viewModel.uiState =
                    viewModel.uiState.copy(
                        makeChoices = mergeWithCurrent(viewModel.uiState.make, viewModel.uiState.makeChoices),
                    )
        }
    }
}

/** The catalog's makes for [query], merged with the current make (see [VehicleLookupJob]). */
internal suspend fun VehicleFormViewModel.fetchMakeChoices(query: String) =
    VehicleLookupJob(VehicleLookupJob.MAKES, this, query).run()
