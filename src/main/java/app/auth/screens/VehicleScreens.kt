/*
 * Compose screens for adding a vehicle in three steps: VIN, then year, make, model and nickname,
 * then plate. VehicleForm reads the read-only AddVehicleUiState, picks the page for state.step and
 * draws the stepper above it. It also works out whether saving is allowed and passes that down.
 * Every edit and button press leaves through a callback, so the screen changes nothing itself. It
 * keeps only local show/hide toggles and focus requesters. Side effects run from LaunchedEffect:
 * onOpen on entry, onVinContinue while a VIN is continuing, and onLoadModels whenever make or year
 * changes.
 */
package app.auth.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.mivalin.elmbridge.R
import app.vehicle.EditExtrasSection
import app.ui.theme.Dimens
import app.ui.theme.LocalBrandColors
import app.ui.theme.LocalStatusColors
import app.ui.theme.SectionCard
import app.vehicle.AddVehicleUiState
import app.vehicle.InputStep
import app.vehicle.regionLabel

/**
 * Add-vehicle flow: a scaffold with the three-step stepper and the page for
 * the current step (VIN, model, plate).
 */
@Composable
fun VehicleForm(
    state: AddVehicleUiState,
    onPlate: (String) -> Unit,
    onMake: (String) -> Unit,
    onModel: (String) -> Unit,
    onYear: (String) -> Unit,
    onNickname: (String) -> Unit,
    onVin: (String) -> Unit,
    onScan: () -> Unit,
    onDecode: () -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
    onNextVin: () -> Unit,
    onSkipVin: () -> Unit,
    onAddPlateDetails: () -> Unit,
    onOpen: () -> Unit,
    onMakeSearch: (String) -> Unit,
    onLoadModels: () -> Unit,
    onReadFromCar: () -> Unit,
    onVinContinue: () -> Unit,
    scanner: @Composable () -> Unit
) {
    val step = state.step
    // Keyed on Unit, so onOpen runs once when the form enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { onOpen() }
    // Restarts whenever vinContinuing or the step changes, but calls onVinContinue only while
    // vinContinuing is true. If the flag stays true across a step change, onVinContinue runs a
    // second time.
    LaunchedEffect(state.vinContinuing, step) {
        if (state.vinContinuing) onVinContinue()
    }
    // The when has no else, so a new InputStep value must be mapped to a stepper number here
    // before the code compiles.
    val stepNumber = when (step) {
        InputStep.Vin -> 1
        InputStep.Model -> 2
        InputStep.Plate -> 3
    }
    // The vehicle is identified once it has a VIN or a nickname.
    val hasIdentity = !(state.vin.isBlank() && state.nickname.isBlank())
    // Saving is allowed with an identity, or with only plate data. For example, VIN and nickname
    // blank but plate "AB123" gives canSave true. With all of them blank and an empty region
    // label, it is false.
    val canSave = hasIdentity || state.plate.isNotBlank() || regionLabel(state.plateRegion).isNotBlank()

    // The content padding from Scaffold goes on the scrolling column so the page is not drawn
    // under the Back bar.
    Scaffold(
        modifier = Modifier.testTag("add-vehicle-form"),
        topBar = {
            TextButton(onClick = onBack) { Text("Back") }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The stepper shows stepNumber (1 to 3), so its progress text and check marks follow
            // state.step.
            VehicleStepper(stepNumber)
            when (step) {
                // VinStep gets a bare Modifier, and it adds fillMaxSize and its own test tag on
                // top.
                InputStep.Vin -> VinStep(
                    state = state,
                    onVin = onVin,
                    onReadFromCar = onReadFromCar,
                    onNextVin = onNextVin,
                    onSkipVin = onSkipVin,
                    scanner = scanner,
                    modifier = Modifier
                )
                // canSave is computed once here and handed down, so the model-step Save button and
                // the plate-step Save button follow the same rule.
                InputStep.Model -> ModelStep(
                    state = state,
                    onYear = onYear,
                    onMake = onMake,
                    onModel = onModel,
                    onNickname = onNickname,
                    onSave = onSave,
                    onAddPlateDetails = onAddPlateDetails,
                    canSave = canSave,
                    onMakeSearch = onMakeSearch,
                    onLoadModels = onLoadModels
                )
                // The plate step is drawn inline rather than by a separate step composable.
                InputStep.Plate -> {
                    OutlinedTextField(
                        value = state.plate,
                        onValueChange = onPlate,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.veh_step_plate)) },
                        singleLine = true
                    )
                    EditExtrasSection(state.extras)
                    // The "form" key is shown with the test tag "error-form". SkipVehicleHint
                    // below stays hidden while this error is present.
                    FieldError("form", state.errors["form"])
                    SkipVehicleHint(state, hasIdentity)
                    // Same enable rule as the model-step Save: canSave and not busy.
                    Button(
                        onClick = onSave,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = canSave && !state.busy
                    ) { Text("Save") }
                }
            }
        }
    }
}

/** On the plate step, explains that a vehicle without identity can't be saved. */
@Composable
fun SkipVehicleHint(state: AddVehicleUiState, hasIdentity: Boolean) {
    // Shows the hint only on the plate step, only without a VIN or nickname, and only when there
    // is no form error. For example, blank VIN and nickname with plate "AB123" still shows the
    // hint even though Save is enabled.
    if (state.step != InputStep.Plate || hasIdentity || state.errors["form"] != null) return
    Text(
        text = stringResource(R.string.veh_error_identity),
        modifier = Modifier.testTag("skip-vehicle-hint"),
        style = MaterialTheme.typography.bodySmall
    )
}

/** Year, make, model and nickname entry. */
@Composable
fun ModelStep(
    state: AddVehicleUiState,
    onYear: (String) -> Unit,
    onMake: (String) -> Unit,
    onModel: (String) -> Unit,
    onNickname: (String) -> Unit,
    onSave: () -> Unit,
    onAddPlateDetails: () -> Unit,
    canSave: Boolean,
    onMakeSearch: (String) -> Unit,
    onLoadModels: () -> Unit
) {
    // The three requesters are remembered so the focus effect below targets the same fields across
    // recompositions.
    val yearFocus = remember { FocusRequester() }
    val makeFocus = remember { FocusRequester() }
    val modelFocus = remember { FocusRequester() }
    // rememberSaveable keeps the "Not listed?" toggle open across configuration changes.
    val showTypedFields = rememberSaveable { mutableStateOf(false) }
    val busy = state.busy
    val makeFromVin = state.makeFromVin
    val yearFromVin = state.yearFromVin
    val modelFromVin = state.modelFromVin

    // Runs on first composition and again whenever make or year changes. Typing in the make field
    // therefore calls onLoadModels on each change.
    LaunchedEffect(state.make, state.year) { onLoadModels() }
    // Focuses the first field in year, make, model order that the VIN did not fill. For example, a
    // year from the VIN but no make focuses make. When all three came from the VIN, no focus is
    // requested. The effect reruns when focusTarget or vinDecoded changes.
    LaunchedEffect(state.focusTarget, state.vinDecoded) {
        when {
            !yearFromVin -> yearFocus.requestFocus()
            !makeFromVin -> makeFocus.requestFocus()
            !modelFromVin -> modelFocus.requestFocus()
        }
    }

    val statusColors = LocalStatusColors.current
    Column(
        modifier = Modifier.testTag("add-step-model"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // One banner above the fields when any of the three came from the VIN. Each field also
        // gets its own VinHint card below it.
        if (yearFromVin || makeFromVin || modelFromVin) {
            Text(
                text = stringResource(R.string.veh_filled_from_vin),
                modifier = Modifier.testTag("filled-from-vin"),
                color = statusColors.success,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        // VIN errors stay visible on this step, since the step can be reached after a VIN was
        // read.
        FieldError("vin", state.errors["vin"])
        // Year leaves allowCustom at false, so it has no search box. It takes options in the order
        // given, without filterOptions.
        SuggestionField(
            stringResource(R.string.veh_year),
            state.year,
            state.yearOptions,
            onYear,
            "field-year",
            focusRequester = yearFocus
        )
        if (yearFromVin) {
            VinHint("vin-hint-year")
        }
        Text(
            text = stringResource(R.string.veh_year_hint),
            style = MaterialTheme.typography.bodySmall
        )
        // Year errors use the "year" key and show under the year hint text.
        FieldError("year", state.errors["year"])
        // The make field takes onMakeSearch as its custom-entry handler, separate from onMake.
        SuggestionField(
            stringResource(R.string.veh_make),
            state.make,
            filterOptions(state.make, state.makeOptions),
            onMake,
            "field-make",
            allowCustom = true,
            customLabel = stringResource(R.string.veh_make),
            onCustom = onMakeSearch,
            focusRequester = makeFocus
        )
        if (makeFromVin) {
            VinHint("vin-hint-make")
        }
        // Model options are reordered by the current model text the same way as make, but with no
        // search callback.
        SuggestionField(
            stringResource(R.string.veh_model),
            state.model,
            filterOptions(state.model, state.modelOptions),
            onModel,
            "field-model",
            focusRequester = modelFocus
        )
        if (modelFromVin) {
            VinHint("vin-hint-model")
        }
        // Toggles the free-text make and model fields for values the pick lists lack.
        TextButton(
            onClick = { showTypedFields.value = !showTypedFields.value },
            modifier = Modifier.testTag("not-listed")
        ) { Text("Not listed?") }
        // The typed fields write through the same onMake and onModel as the pick lists. Both views
        // therefore edit state.make and state.model, and a typed make also triggers the
        // onLoadModels effect.
        if (showTypedFields.value) {
            OutlinedTextField(
                value = state.make,
                onValueChange = onMake,
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = Dimens.controlHeight)
                    .testTag("field-make-typed"),
                label = { Text(stringResource(R.string.veh_make)) },
                singleLine = true
            )
            OutlinedTextField(
                value = state.model,
                onValueChange = onModel,
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = Dimens.controlHeight)
                    .testTag("field-model-typed"),
                label = { Text(stringResource(R.string.veh_model)) },
                singleLine = true
            )
        }
        // A non-blank nickname alone gives the vehicle an identity and so enables Save.
        OutlinedTextField(
            value = state.nickname,
            onValueChange = onNickname,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = Dimens.controlHeight)
                .testTag("field-nickname"),
            label = { Text("Nickname (optional)") },
            singleLine = true
        )
        Text(
            text = stringResource(R.string.veh_plate_later),
            style = MaterialTheme.typography.bodyMedium
        )
        // Enabled only when canSave holds and no work is in progress.
        Button(
            onClick = onSave,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.primaryButtonHeight)
                .testTag("save-vehicle"),
            enabled = canSave && !busy
        ) { Text("Save") }
        // Moving to plate details depends only on busy, not on canSave, so a vehicle with no data
        // yet can still go to the plate step.
        OutlinedButton(
            onClick = onAddPlateDetails,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .testTag("add-plate-details"),
            enabled = !busy
        ) { Text("Add plate details") }
    }
}

/** One numbered circle of the stepper with its label; passed steps show a check mark. */
@Composable
fun StepIndicator(number: Int, label: String, current: Int, tag: String, activeColor: Color) {
    // A step counts as reached when its number is at most current. Reached steps use activeColor,
    // later ones surfaceVariant.
    val reached = number <= current
    Row(
        modifier = Modifier.testTag(tag),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(if (reached) activeColor else MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // Only steps before current get the check mark. The current step keeps its number. For
            // example, with current = 2: step 1 shows a check, step 2 shows "2" in activeColor,
            // and step 3 shows "3" uncolored.
            Text(
                text = if (number < current) "\u2713" else number.toString(),
                color = if (reached) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge
            )
        }
        Text(
            text = label,
            modifier = Modifier.padding(start = 4.dp),
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/** Shows the message for an error key of the given field, or the key itself when unknown. */
@Composable
fun FieldError(field: String, error: String?) {
    // Null or blank errors draw nothing, so callers can pass a map lookup directly.
    if (error == null || error.isBlank()) return
    // Known error keys become string resources. Any other value is shown as it is.
    val message = when (error) {
        "identity_required" -> stringResource(R.string.veh_error_identity)
        "reader_empty" -> stringResource(R.string.veh_reader_empty)
        "year" -> stringResource(R.string.veh_error_year)
        "reader_off" -> stringResource(R.string.veh_reader_off)
        "vin_char" -> stringResource(R.string.veh_error_vin_char)
        "vin_check" -> stringResource(R.string.veh_error_vin_check)
        "vin_in_use" -> stringResource(R.string.veh_error_vin_in_use)
        "vin_length" -> stringResource(R.string.veh_error_vin_length)
        else -> error
    }
    // The field name only shapes the test tag, for example "error-vin". It does not affect which
    // message is chosen.
    Text(
        text = message,
        modifier = Modifier.testTag("error-$field"),
        color = MaterialTheme.colorScheme.error
    )
}

/** Progress line and the row of the three step indicators. */
@Composable
fun VehicleStepper(current: Int) {
    // The layout direction's enum name (Ltr or Rtl) is published as the stepper's
    // stateDescription.
    val layoutDirection = LocalLayoutDirection.current
    val brandColors = LocalBrandColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle-stepper")
            .semantics { stateDescription = layoutDirection.name },
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The total is fixed at 3 and must match the three indicators drawn below.
        Text(
            text = stringResource(R.string.veh_step_progress, current, 3),
            modifier = Modifier.testTag("step-progress"),
            style = MaterialTheme.typography.labelLarge
        )
        // Horizontal scrolling lets the indicator row overflow sideways on narrow screens instead
        // of squeezing the labels.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            StepIndicator(1, stringResource(R.string.veh_step_vin), current, "step-1", brandColors.primary)
            // The dash separators sit between indicators only, not around them.
            Text("\u2014", color = MaterialTheme.colorScheme.outline)
            StepIndicator(2, stringResource(R.string.veh_step_model), current, "step-2", brandColors.primary)
            Text("\u2014", color = MaterialTheme.colorScheme.outline)
            // Step 3's label joins the plate and optional strings with a middle dot, marking the
            // plate step as optional.
            StepIndicator(
                3,
                stringResource(R.string.veh_step_plate) + " \u00b7 " + stringResource(R.string.veh_step_optional),
                current,
                "step-3",
                brandColors.primary
            )
        }
    }
}

/** Card telling that a field was filled from the VIN. */
@Composable
fun VinHint(tag: String) {
    // Wrapped in a SectionCard. The tag names which field it belongs to, such as "vin-hint-year".
    val statusColors = LocalStatusColors.current
    SectionCard {
        Text(
            text = stringResource(R.string.veh_filled_from_vin),
            modifier = Modifier.testTag(tag),
            color = statusColors.success,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/** VIN entry: scanner, read from the car, typed input or skip. */
@Composable
fun VinStep(
    state: AddVehicleUiState,
    onVin: (String) -> Unit,
    onReadFromCar: () -> Unit,
    onNextVin: () -> Unit,
    onSkipVin: () -> Unit,
    scanner: @Composable () -> Unit,
    modifier: Modifier
) {
    // rememberSaveable keeps the typed-VIN field open or closed across configuration changes.
    val showTypedVin = rememberSaveable { mutableStateOf(false) }
    val statusColors = LocalStatusColors.current
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("add-step-vin"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(R.string.veh_point_vin),
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = stringResource(R.string.veh_scanner_help),
            style = MaterialTheme.typography.bodyLarge
        )
        // The caller-supplied scanner gets a full-width slot at least 220dp tall, so the layout
        // does not collapse before the scanner draws.
        Box(
            modifier = Modifier.fillMaxWidth()
                .heightIn(min = 220.dp)
                .testTag("vin-scanner")
        ) {
            scanner()
        }
        val busy = state.busy
        // Shown while vinContinuing is true. During that time VehicleForm's effect calls
        // onVinContinue.
        if (state.vinContinuing) {
            Text(
                text = stringResource(R.string.veh_vin_continuing),
                modifier = Modifier.testTag("vin-continuing"),
                color = statusColors.success,
                style = MaterialTheme.typography.titleMedium
            )
        }
        // Shows the current VIN whatever its source (scan, car or typing) once it is non-blank.
        if (state.vin.isNotBlank()) {
            SectionCard {
                Text(
                    text = state.vin,
                    color = statusColors.success,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
        // VIN error keys such as "vin_length" or "vin_check" are translated by FieldError.
        FieldError("vin", state.errors["vin"])
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Disabled while busy or while a read from the car is already running, so a second
            // read can't start.
            OutlinedButton(
                onClick = onReadFromCar,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = Dimens.controlHeight)
                    .testTag("read-from-car"),
                enabled = !busy && !state.readingFromCar
            ) { Text("Read from car") }
            // Toggles the typed VIN field. Its enabled state does not depend on readingFromCar.
            OutlinedButton(
                onClick = { showTypedVin.value = !showTypedVin.value },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = Dimens.controlHeight)
                    .testTag("type-vin"),
                enabled = !busy
            ) { Text("Type VIN") }
        }
        // The text field and Next appear only while the typed field is open. Next is enabled
        // whenever not busy, even for a blank VIN, as this screen does no VIN check.
        if (showTypedVin.value) {
            SectionCard {
                OutlinedTextField(
                    value = state.vin,
                    onValueChange = onVin,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
            Button(
                onClick = onNextVin,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .testTag("next-vin"),
                enabled = !busy
            ) { Text("Next") }
        }
        Text(
            text = stringResource(R.string.veh_typed_note),
            style = MaterialTheme.typography.bodySmall
        )
        // Skip is always shown and depends only on busy.
        OutlinedButton(
            onClick = onSkipVin,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .testTag("skip-vin"),
            enabled = !busy
        ) { Text("Skip") }
    }
}

/** The options with those containing what is typed (ignoring case) first; otherwise in their order. */
internal fun filterOptions(query: String, options: List<String>): List<String> {
    // Surrounding spaces are ignored. A blank query returns the list unchanged.
    val q = query.trim()
    // Sorting by a Boolean in descending order puts matches first. The sort is stable, so order
    // within each group is kept and nothing is removed. For example, "fo" with Audi, Ford, Fiat,
    // Volvo gives Ford, Audi, Fiat, Volvo.
    return if (q.isEmpty()) options else options.sortedByDescending { it.contains(q, ignoreCase = true) }
}

/**
 * A pick list with the current [value]; with [allowCustom] it has a search box whose text goes to
 * [onCustom] (the caller narrows [options] from it).
 */
@Composable
fun SuggestionField(
    label: String,
    value: String,
    options: List<String>,
    onPick: (String) -> Unit,
    tag: String,
    allowCustom: Boolean = false,
    customLabel: String = "",
    onCustom: (String) -> Unit = {},
    focusRequester: FocusRequester? = null,
) = SelectField(
    label, value, options, onPick, tag,
    enabled = allowCustom, searchHint = customLabel, onSearchChange = onCustom, focusRequester = focusRequester,
)

// The add-vehicle steps under the names the step-by-step form content calls them by.

@Composable
fun VinEntry(
    state: AddVehicleUiState,
    onVin: (String) -> Unit,
    onReadFromCar: () -> Unit,
    onNextVin: () -> Unit,
    onSkipVin: () -> Unit,
    scanner: @Composable () -> Unit,
    modifier: Modifier,
) = VinStep(state, onVin, onReadFromCar, onNextVin, onSkipVin, scanner, modifier)

/**
 * Forwards by position in ModelStep's parameter order. Reordering either parameter list requires
 * updating this call.
 */
@Composable
fun VehicleFields(
    state: AddVehicleUiState,
    onYear: (String) -> Unit,
    onMake: (String) -> Unit,
    onModel: (String) -> Unit,
    onNickname: (String) -> Unit,
    onSave: () -> Unit,
    onAddPlateDetails: () -> Unit,
    canSave: Boolean,
    onMakeSearch: (String) -> Unit,
    onLoadModels: () -> Unit,
) = ModelStep(state, onYear, onMake, onModel, onNickname, onSave, onAddPlateDetails, canSave, onMakeSearch, onLoadModels)

/**
 * Same hint rules as SkipVehicleHint, under the name the step-by-step form content uses.
 */
@Composable
fun PlateHint(state: AddVehicleUiState, hasIdentity: Boolean) = SkipVehicleHint(state, hasIdentity)

/**
 * Same key-to-message mapping and "error-$field" test tag as FieldError.
 */
@Composable
fun ErrorText(field: String, error: String?) = FieldError(field, error)
