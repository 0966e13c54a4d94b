package app.vehicle

import app.garage.ErrResult
import app.garage.Success

/** Clears earlier errors and submits the vehicle; a failed save is handed back to the view model. The plate
 *  number and letters are only sent when [plateChanged] is set. */
public suspend fun VehicleFormViewModel.saveVehicle(
    nickname: String, make: String, model: String, vin: String, plate: String, year: Int?,
    colour: String, mileage: Int?, plateChanged: Boolean, plateNumber: String?, plateLetters: String?,
) {
    // Old field errors and the offline flag are cleared first, so a failure shows only this
    // attempt's result.
    uiState = uiState.copy(saving = true, fieldErrors = emptyMap(), offline = false)
    uiState.extras.errors.value = emptyMap()

    // Plate values go as null unless plateChanged is set; then a null value is sent as an empty
    // string.
    when (
        val res = repository.api.saveVehicle(
            sessionId = scanId,
            nickname = nickname,
            make = make,
            model = model,
            vin = vin,
            plate = plate,
            year = year,
            colour = colour,
            mileage = mileage,
            plateNumber = if (plateChanged) plateNumber ?: "" else null,
            plateLetters = if (plateChanged) plateLetters ?: "" else null,
        )
    ) {
        is Success -> uiState = uiState.copy(saving = false, saved = true)
        is ErrResult -> onSaveFailed(res.error)
    }
}
