/*
 * Renders and checks the optional vehicle details. VehicleExtrasForm draws the two plate fields
 * with a preview, a two-row swatch grid with an Other choice, and a mileage field, each reading
 * and writing the shared VehicleExtras. PlateStep, AddStepPlate and EditExtrasSection all embed
 * that same form. Validation is kept apart: validationErrors turns the current values into
 * field-keyed error codes, and the form only reads errors back from extras.errors(), mapping each
 * code to a message without ever writing them. On confirm, the plate step first hands the combined
 * text from plateText to onPlate and then calls onSave.
 */
package app.vehicle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.theme.Dimens
import app.ui.theme.fieldGroup as FieldContainer
import app.ui.theme.LocalAppColors
import app.ui.theme.IsolatedText as PreviewText
import net.mivalin.elmbridge.R

/*
 * Optional vehicle details for plate/colour/mileage: plate number and
 * letters side by side, a colour swatch grid with Other, and mileage in km.
 * The pure helpers hold the colour, normalisation and validation rules.
 */

/** Colour swatches; `key` is the selected colour value. */
internal val colourSwatches: List<PlateColourSwatch> = listOf(
    PlateColourSwatch(R.string.veh_extra_white, Color(0xFFFFFFFF), "White"),
    PlateColourSwatch(R.string.veh_extra_silver, Color(0xFFC0C0C0), "Silver"),
    PlateColourSwatch(R.string.veh_extra_black, Color(0xFF1A1A1A), "Black"),
    PlateColourSwatch(R.string.veh_extra_grey, Color(0xFF808080), "Grey"),
    PlateColourSwatch(R.string.veh_extra_red, Color(0xFFB42318), "Red"),
    PlateColourSwatch(R.string.veh_extra_blue, Color(0xFF023471), "Blue"),
    PlateColourSwatch(R.string.veh_extra_beige, Color(0xFFD7C4A3), "Beige"),
)

// Plate number: 1-5 digits; letters are validated separately as their own
// little field.
private val numericPlateRegex = Regex("\\d{1,5}")

/**
 * digitsRegex accepts a run of ASCII digits of any length; the 2,000,000 bound is checked after
 * parsing in validateMileage.
 */
private val digitsRegex = Regex("\\d+")
/**
 * whitespaceRegex matches any run of whitespace, and it is used to delete inner spaces, not just
 * collapse them.
 */
private val whitespaceRegex = Regex("\\s+")

/**
 * The form keeps no state of its own: every field reads through the extras getters and writes each
 * change through the setters, so anything holding the same extras sees the edit.
 */
@Composable
private fun VehicleExtrasForm(extras: VehicleExtras) {
    // The enum name ("Ltr" or "Rtl") is exposed as the column's state description.
    val layoutDirection = LocalLayoutDirection.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle-extras")
            // Reports the current layout direction.
            .semantics { stateDescription = layoutDirection.name },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Plate: numeric number + separate letters field side by side.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A 1.4 : 1 weight gives the number field about 58% of the row width.
            Box(modifier = Modifier.weight(1.4f)) {
                // Keystrokes are stored exactly as typed; digit normalisation and uppercasing
                // happen only later in plateText and validationErrors.
                ExtraTextField(
                    value = extras.plateNumber(),
                    onValueChange = { extras.plateNumber(it) },
                    tag = "field-plate-number",
                    title = stringResource(R.string.veh_extra_plate_number),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Box(modifier = Modifier.weight(1.0f)) {
                ExtraTextField(
                    value = extras.plateLetters(),
                    onValueChange = { extras.plateLetters(it) },
                    tag = "field-plate-letters",
                    title = stringResource(R.string.veh_extra_letters),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // These map keys match the ones validationErrors writes: plate_number, plate_letters,
        // colour and mileage_km.
        showExtraError(extras.errors()["plate_number"], "error-plate_number")
        showExtraError(extras.errors()["plate_letters"], "error-plate_letters")
        // The preview is rebuilt from both fields on each recomposition: letters "a b" become
        // "AB", the parts are joined with one space and an empty part is left out, so the preview
        // disappears only when both parts are empty.
        val preview = plateText(extras)
        if (preview.isNotEmpty()) {
            PreviewText(text = preview, modifier = Modifier.testTag("plate-preview"))
        }
        Text(
            text = stringResource(R.string.veh_extra_no_plate),
            style = MaterialTheme.typography.bodyMedium,
        )

        // Colour: swatch grid with an Other swatch + free-text other.
        Text(
            text = stringResource(R.string.veh_extra_colour),
            style = MaterialTheme.typography.titleMedium,
        )
        // The first four swatches fill the first row. The remaining three share the second row
        // with Other.
        ColourGrid(colourSwatches.take(4), extras)
        // take(4) and drop(4) split the list without overlap, so each swatch appears in exactly
        // one row however long the list is.
        ColourGrid(colourSwatches.drop(4), extras, showOther = true)
        // "Other" must match the key set by the Other swatch and the one checked in colourText.
        if (extras.colour() == "Other") {
            // This field exists only while Other is picked; its text stays in otherColour when
            // another swatch is chosen, but colourText then ignores it.
            TextField(
                value = extras.otherColour(),
                onValueChange = { extras.otherColour(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = Dimens.minTouchTarget)
                    .testTag("field-colour-other"),
                label = { Text(stringResource(R.string.veh_extra_other)) },
                singleLine = true,
            )
        }
        // The colour error is placed below the Other field when it is shown, or directly below the
        // grid otherwise.
        showExtraError(extras.errors()["colour"], "error-colour")

        // Mileage in km.
        ExtraTextField(
            value = extras.mileage(),
            onValueChange = { extras.mileage(it) },
            tag = "field-mileage",
            title = stringResource(R.string.veh_extra_mileage),
            modifier = Modifier.fillMaxWidth(),
            supportingText = stringResource(R.string.veh_extra_km),
        )
        // A null error passes straight through, and showExtraError ignores it.
        extras.errors()["mileage_km"].let { showExtraError(it, "error-mileage") }
    }
}

/**
 * The plate step of the add-vehicle flow: the form followed by its actions.
 * When [scrollable], the form scrolls and the actions stay below it.
 */
@Composable
fun PlateStep(
    extras: VehicleExtras,
    onPlate: (String) -> Unit,
    onSave: () -> Unit,
    saving: Boolean,
    canSave: Boolean,
    modifier: Modifier,
    scrollable: Boolean,
) {
    // form and actions are defined once as lambdas so the scrolling and non-scrolling layouts draw
    // identical content.
    val form: @Composable () -> Unit = { VehicleExtrasForm(extras) }
    // onPlate receives the plate text before onSave runs, so the save handler can rely on the
    // plate already being passed. The button is disabled while saving or when canSave is false,
    // which blocks a second tap during a save.
    val actions: @Composable () -> Unit = {
        Button(
            onClick = {
                onPlate(plateText(extras))
                onSave()
            },
            enabled = canSave && !saving,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label is the platform's android.R.string.ok, not an app string.
            Text(stringResource(android.R.string.ok))
        }
    }
    if (scrollable) {
        Column(modifier = modifier.testTag("add-step-plate")) {
            // Weight 1f gives the scrolling form only the height left over after the button, which
            // keeps the button visible below it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
            ) {
                form()
            }
            actions()
        }
    } else {
        // Without scrolling, form and button share one column 8 dp apart, and the column is as
        // tall as its content.
        Column(
            modifier = modifier.testTag("add-step-plate"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            form()
            actions()
        }
    }
}

/**
 * Wraps every text field in FieldContainer, the theme's fieldGroup column, so each sits full width
 * with 4 dp between its children.
 */
@Composable
private fun ExtraTextField(
    value: String,
    onValueChange: (String) -> Unit,
    title: String,
    tag: String,
    modifier: Modifier,
    supportingText: String? = null,
) {
    FieldContainer {
        // A null supportingText maps to a null slot, so the supporting line is absent; of the
        // fields here, only mileage passes one, the km unit.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.testTag(tag),
            label = { Text(title) },
            supportingText = supportingText?.let { { Text(it) } },
        )
    }
}

/**
 * Error codes, not field names, pick the message, and the caller supplies the tag. So
 * invalid_plate shows the same veh_extra_error_plate text under both the number and the letters,
 * each with its own tag.
 */
@Composable
private fun showExtraError(key: String?, testTag: String) {
    // Null, blank and unrecognised error keys render nothing. Only the three keys below produce a
    // message.
    if (key.isNullOrBlank()) return
    val message = when (key) {
        "colour_invalid" -> stringResource(R.string.veh_extra_error_colour)
        "mileage_invalid" -> stringResource(R.string.veh_extra_error_mileage)
        "invalid_plate" -> stringResource(R.string.veh_extra_error_plate)
        else -> return
    }
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier.testTag(testTag),
    )
}

/**
 * Draws one tappable cell: the caller's swatch content above a centred label, with a 2 dp accent
 * border when selected.
 */
@Composable
private fun ColourSwatch(
    key: String,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    swatch: @Composable () -> Unit,
) {
    val colors = LocalAppColors.current
    val shape = MaterialTheme.shapes.small
    // Modifier order matters. The minimum size is set first, clip makes the ripple follow the
    // small shape, and clickable before padding keeps the 4 dp inset tappable. The border comes
    // last, so it is drawn inside that padding.
    Column(
        modifier = Modifier
            .defaultMinSize(Dimens.minTouchTarget, Dimens.minTouchTarget)
            .clip(shape)
            .clickable(onClick = onClick)
            .padding(4.dp)
            .testTag(key)
            .let { if (selected) it.border(2.dp, colors.accent, shape) else it },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        swatch()
        Text(
            text = label,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
private fun ColourGrid(
    swatches: List<PlateColourSwatch>,
    extras: VehicleExtras,
    showOther: Boolean = false,
) {
    // SpaceEvenly spreads whatever cells the row holds: four in the first row, and three plus
    // Other in the second.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        // Selection compares and stores the key exactly, case included, and only the test tag uses
        // the lowercase form; for example, "Silver" is tagged swatch-silver but stored as
        // "Silver".
        swatches.forEach { swatch ->
            val key = swatch.key.lowercase()
            ColourSwatch(
                key = "swatch-$key",
                label = stringResource(swatch.label),
                selected = extras.colour() == swatch.key,
                onClick = { extras.colour(swatch.key) },
            ) {
                Box(
                    modifier = Modifier.size(24.dp).background(swatch.hex),
                )
            }
        }
        // The Other cell draws an empty 24 dp box so its label lines up with the coloured cells,
        // and it stores the literal "Other" that colourText checks.
        if (showOther) {
            ColourSwatch(
                key = "swatch-other",
                label = stringResource(R.string.veh_extra_other),
                selected = extras.colour() == "Other",
                onClick = { extras.colour("Other") },
            ) { Box(modifier = Modifier.size(24.dp)) }
        }
    }
}

// ────────────────────────── Pure helpers ──────────────────────────

/** Get "Other value" text when Other is selected, else the swatch name. Trimmed. */
internal fun colourText(extras: VehicleExtras): String =
    (if (extras.colour() == "Other") extras.otherColour() else extras.colour()).trim()

/**
 * Field-keyed validation errors. The numeric plate part (1-5 normalised
 * digits), letters (1-3 Latin A-Z/a-z or Arabic-script letters), colour
 * (at most 30 characters) and mileage (0-2e6 km) are validated
 * independently; blank fields produce no error.
 */
internal fun validationErrors(extras: VehicleExtras): LinkedHashMap<String, String> {
    // Insertion order follows field order: plate number, letters, colour, mileage.
    val errors = LinkedHashMap<String, String>()
    // The regex's \d matches only ASCII 0-9, so the check runs on the normalised text rather than
    // the raw input.
    val number = normalizeDigits(extras.plateNumber()).trim()
    // Example: "123456" has six digits and fails \d{1,5}; matches needs the whole string to fit,
    // so "12a" fails as well.
    if (number.isNotEmpty() && !numericPlateRegex.matches(number)) errors["plate_number"] = "invalid_plate"
    val letters = extras.plateLetters().trim().replace(whitespaceRegex, "")
    // && binds tighter than ||, so each branch only fires for non-empty letters. Code points are
    // counted after whitespace removal, so "أ ب ح" counts as 3 and passes.
    if (letters.isNotEmpty() && letters.codePointCount(0, letters.length) !in 1..3 ||
        letters.isNotEmpty() && !letters.codePoints().allMatch { isPlateLetter(it) }
    ) {
        // A wrong count and a wrong character write the same key and code, so the shown message
        // cannot tell them apart.
        errors["plate_letters"] = "invalid_plate"
    }
    // length counts UTF-16 units, not code points, so the 30 limit applies to chars.
    if (colourText(extras).length > 30) errors["colour"] = "colour_invalid"
    // A null result from validateMileage adds no entry, so an empty map means every field passed.
    validateMileage(extras.mileage())?.let { errors["mileage_km"] = it }
    return errors
}

/** Latin A-Z/a-z or any Arabic-script letter. */
internal fun isPlateLetter(cp: Int): Boolean =
    cp in 'A'.code..'Z'.code || cp in 'a'.code..'z'.code ||
        Character.isLetter(cp) && Character.UnicodeScript.of(cp) == Character.UnicodeScript.ARABIC

/** Strip separators — space, comma, Arabic ٬ (1٬234) and Arabic comma ،. */
internal fun stripSeparators(raw: String): String = normalizeDigits(raw).trim()
    .replace(" ", "")
    .replace(",", "")
    .replace("\u066C", "")
    .replace("\u060C", "")

/** Mileage error key, or null when blank or whole km up to 2,000,000. */
internal fun validateMileage(raw: String): String? {
    // normalizeDigits runs before the separators are dropped; any other character, such as the dot
    // in "12.5", stays and fails the digit check.
    val digits = stripSeparators(raw)
    // Blank or separator-only input strips to empty and skips every check, so leaving mileage out
    // is valid.
    if (digits.isNotEmpty()) {
        // toLongOrNull gives null when the digits overflow Long, and null is mapped to
        // Long.MAX_VALUE so an over-long run of digits is rejected instead of slipping through.
        // "1٬234" strips to "1234" and passes; "2,000,001" fails.
        val ok = !digits.startsWith("-") && digits.matches(digitsRegex) &&
            (digits.toLongOrNull() ?: Long.MAX_VALUE) <= 2_000_000
        if (!ok) return "mileage_invalid"
    }
    return null
}

/** Whitespace removed and ASCII a-z -> A-Z; everything else passes through unchanged. */
internal fun toUpperPlate(raw: String): String {
    // Removing all whitespace lets "a b c" become "ABC".
    val noSpaces = raw.trim().replace(whitespaceRegex, "")
    // The builder is sized to the stripped text, and only code points from a to z are shifted to A
    // to Z, so Arabic letters and digits are copied unchanged.
    return buildString(noSpaces.length) {
        noSpaces.codePoints().forEach { cp ->
            appendCodePoint(if (cp in 'a'.code..'z'.code) cp - 0x20 else cp)
        }
    }
}

/** Non-digit characters stripped (e.g. pasted spaces/commas). */
internal fun digitsOnly(raw: String): String = normalizeDigits(raw).trim().filter { it.isDigit() }

/** The combined `1234 أبح` form both plate fields produce. */
internal fun plateText(extras: VehicleExtras): String = listOf(
    digitsOnly(extras.plateNumber()),
    toUpperPlate(extras.plateLetters()),
).filter { it.isNotEmpty() }.joinToString(" ")

/** The rules above under the names the vehicle save calls them by. */
internal object VehicleExtrasFields {
    // Each member only forwards to the top-level helper, so the rules stay in one place.
    fun colour(extras: VehicleExtras): String = colourText(extras)

    fun mileageError(raw: String): String? = validateMileage(raw)

    /** The mileage's digits, separators dropped. */
    fun digitsOf(raw: String): String = stripSeparators(raw)
}

/** The vehicle details on the edit-vehicle screen: the same fields as the add flow's plate step. */
@Composable
internal fun EditExtrasSection(extras: VehicleExtras) = VehicleExtrasForm(extras)

/** The plate step for the whole add-vehicle state: [PlateStep] on its details. */
@Composable
fun AddStepPlate(
    state: AddVehicleState,
    onPlate: (String) -> Unit,
    onSave: () -> Unit,
    saving: Boolean,
    canSave: Boolean,
    modifier: Modifier,
    scrollable: Boolean,
) = PlateStep(state.extras, onPlate, onSave, saving, canSave, modifier, scrollable)
