package app.vehicle

/**
 * The defaults describe an empty form at the Plate step; fieldErrors maps a field name to its
 * message, and an empty map means no errors.
 */
data class AddVehicleUiState(
    val plate: String = "",
    val make: String = "",
    val model: String = "",
    val year: String = "",
    val nickname: String = "",
    val vin: String = "",
    val saving: Boolean = false,
    val decoding: Boolean = false,
    val fieldErrors: Map<String, String> = emptyMap(),
    val offline: Boolean = false,
    val saved: Boolean = false,
    val step: InputStep = InputStep.Plate,
    val yearFromVin: Boolean = false,
    val makeFromVin: Boolean = false,
    val modelFromVin: Boolean = false,
    val focusField: String? = null,
    val vinTyped: Boolean = false,
    val vinContinuing: Boolean = false,
    val readingCar: Boolean = false,
    val extras: VehicleExtras = VehicleExtras(),
    val yearChoices: List<String> = emptyList(),
    val makeChoices: List<String> = emptyList(),
    val modelChoices: List<String> = emptyList(),
    val yearLocked: Boolean = false,
    val makeLocked: Boolean = false,
    val modelLocked: Boolean = false,
    /** Set once the typed or scanned VIN has been decoded; a new VIN clears it. */
    val vinDecoded: Boolean = false,
    /** Whether the VIN last set passed the local check. */
    val vinValid: Boolean = false,
) {
    // The names the add-vehicle screen and its handlers read.
    val errors: Map<String, String> get() = fieldErrors
    val busy: Boolean get() = saving || decoding
    val loading: Boolean get() = saving || decoding
    val formStep: InputStep get() = step
    val readingFromCar: Boolean get() = readingCar
    val focusTarget: String? get() = focusField
    val yearOptions: List<String> get() = yearChoices
    val makeOptions: List<String> get() = makeChoices
    val modelOptions: List<String> get() = modelChoices
    val plateRegion: String get() = extras.plateLetters
}
