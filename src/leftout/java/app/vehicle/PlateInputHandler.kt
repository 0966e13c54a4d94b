/*
 * Builds input handlers for the add-vehicle form. Each returns a lambda that cleans the typed
 * text, stores it on the view model and removes that field's error, so a stale error clears as
 * soon as the user types.
 */
package app.vehicle

// Plate number: digits only, at most five.
internal fun plateNumberInput(viewModel: AddVehicleViewModel): (String) -> Unit = { value ->
    val digits = normalizeDigits(value).filter { it.isDigit() }.take(5)
    viewModel.plateNumber = digits
    viewModel.fieldErrors = viewModel.fieldErrors - "plate_number"
}

// Plate letters: at most three accepted letters, ASCII ones upper-cased;
// whitespace is kept and everything else is dropped.
internal fun plateLettersInput(viewModel: AddVehicleViewModel): (String) -> Unit = { value ->
    val builder = StringBuilder()
    var letters = 0
    var index = 0
    while (index < value.length && letters < 3) {
        var codePoint = value.codePointAt(index)
        val charCount = Character.charCount(codePoint)
        // Whitespace doesn't count toward the three letters. Once the third letter is taken the
        // loop stops, so anything after it is dropped.
        if (Character.isWhitespace(codePoint)) {
            builder.appendCodePoint(codePoint)
        } else if (isPlateLetter(codePoint)) {
            letters++
            if (codePoint in 'a'.code..'z'.code) {
                // 'b' (98) becomes 'B' (66).
                codePoint -= 32
            }
            builder.appendCodePoint(codePoint)
        }
        index += charCount
    }
    viewModel.plateLetters = builder.toString()
    viewModel.fieldErrors = viewModel.fieldErrors - "plate_letters"
}

/**
 * Colour and mileage are only truncated (31 and 12 UTF-16 chars), not filtered.
 */
internal fun colourInput(viewModel: AddVehicleViewModel): (String) -> Unit = { value ->
    viewModel.colour = value.take(31)
    viewModel.fieldErrors = viewModel.fieldErrors - "colour"
}

internal fun mileageInput(viewModel: AddVehicleViewModel): (String) -> Unit = { value ->
    viewModel.mileageKm = value.take(12)
    viewModel.fieldErrors = viewModel.fieldErrors - "mileage_km"
}
