/*
 * Keeps each field in its own Compose MutableState behind a getter and setter function pair, so a
 * composable that reads a value recomposes when the setter writes it. Plate and mileage text sit
 * in private states, reached only through those functions and the read-only properties. By
 * contrast, errors, colour, otherColour and contextMap are public state objects that callers can
 * also set directly.
 */
package app.vehicle

import androidx.compose.runtime.mutableStateOf

/**
 * The optional vehicle details (plate number and letters, colour, mileage) as form state, each
 * field held as mutable state and starting as an empty string, so readers follow later changes.
 * The add-vehicle, edit-vehicle and plate forms share it as [VehicleExtras].
 */
class CustomerFormState {
    /** Field-keyed errors (plate_number, plate_letters, colour, mileage_km); empty rather than null. */
    val errors = mutableStateOf<Map<String, String>>(emptyMap())

    /** The picked swatch's key, "Other", or empty. */
    val colour = mutableStateOf("")

    /** The typed colour when "Other" is picked. */
    val otherColour = mutableStateOf("")

    /** The form's values by field name, as a colour pick last left them ("colour"). */
    val contextMap = mutableStateOf<Map<String, String>>(emptyMap())

    private val plateNumberText = mutableStateOf("")
    private val plateLettersText = mutableStateOf("")
    private val mileageText = mutableStateOf("")

    /**
     * Each property reads the same state as its function getter below, so either form returns the
     * same value.
     */
    val plateNumber: String get() = plateNumberText.value
    val plateLetters: String get() = plateLettersText.value
    val mileage: String get() = mileageText.value

    fun errors(): Map<String, String> = errors.value

    fun colour(): String = colour.value

    /**
     * Setting the swatch key leaves otherColour untouched, so text typed for Other is still there
     * if Other is picked again.
     */
    fun colour(value: String) {
        colour.value = value
    }

    fun otherColour(): String = otherColour.value

    /** The colour the form holds: the typed one when "Other" is picked, else the swatch's. */
    fun currentColour(): String = colourText(this)

    fun otherColour(value: String) {
        otherColour.value = value
    }

    fun plateNumber(): String = plateNumberText.value

    fun plateNumber(value: String) {
        plateNumberText.value = value
    }

    fun plateLetters(): String = plateLettersText.value

    fun plateLetters(value: String) {
        plateLettersText.value = value
    }

    fun mileage(): String = mileageText.value

    fun mileage(value: String) {
        mileageText.value = value
    }
}
