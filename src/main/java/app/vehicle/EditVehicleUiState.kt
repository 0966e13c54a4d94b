package app.vehicle

import app.auth.screens.normalizeVin
import app.garage.VehicleDetail

/** UI state for the edit-vehicle screen. */
public data class EditVehicleUiState(
    /** Initial vehicle fetch in flight — the form hasn't been populated yet. */
    val loading: Boolean = true,
    /** True when the initial fetch failed. */
    val loadError: Boolean = false,
    val nickname: String = "",
    val make: String = "",
    val model: String = "",
    val year: String = "",
    val vin: String = "",
    val plate: String = "",
    /** Extra fields edited alongside the vehicle (colour / mileage / plate number / plate letters). */
    val extras: CustomerFormState = CustomerFormState(),
    // Snapshot of the vehicle + extras values as they came back from the initial fetch — `hasChanges`
    // compares against these.
    val baselineColour: String = "",
    val baselineMileage: String = "",
    val baselinePlateNumber: String = "",
    val baselinePlateLetters: String = "",
    val baselineNickname: String = "",
    val baselineMake: String = "",
    val baselineModel: String = "",
    val baselineYear: String = "",
    val baselineVin: String = "",
    val baselinePlate: String = "",
    val saving: Boolean = false,
    /** Field-scoped validation/API errors from a failed save. */
    val fieldErrors: Map<String, String> = emptyMap(),
    /** Set after a successful save. */
    val saved: VehicleDetail? = null,
    /** True when the last save couldn't reach the server (vs. a field-scoped validation error). */
    val offline: Boolean = false,
    val yearChoices: List<String>,
    val makeChoices: List<String> = emptyList(),
    val modelChoices: List<String> = emptyList(),
) {
    /** True when the form is idle and anything (vehicle section or extras) differs from the loaded values. */
    val hasChanges: Boolean
        get() = !loading && !loadError && !saving && saved == null &&
            (
                hasBaselineChanges ||
                    colourText(extras).trim() != baselineColour.trim() ||
                    extras.mileage.trim() != baselineMileage.trim() ||
                    extras.plateNumber.trim() != baselinePlateNumber.trim() ||
                    extras.plateLetters.trim() != baselinePlateLetters.trim()
                )

    /** True when the top Vehicle section (nickname / make / model / year / VIN / plate) differs from the
     *  values Edit Vehicle opened with. */
    val hasBaselineChanges: Boolean
        get() = nickname.trim() != baselineNickname.trim() ||
            make.trim() != baselineMake.trim() ||
            model.trim() != baselineModel.trim() ||
            year.trim() != baselineYear.trim() ||
            normalizeVin(vin) != normalizeVin(baselineVin) ||
            plate.trim() != baselinePlate.trim()
}
