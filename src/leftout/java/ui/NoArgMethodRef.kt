/*
 * Runs one of the UI actions numbered 0 to 28, or a fallback for any other number, chosen by
 * switchIndex when the reference is built and applied to the bound receiver. Each branch casts
 * that receiver to the type it expects, so a mismatched pair makes the call throw
 * ClassCastException. Most branches read the view model's current state, check it, and then either
 * store an error state through setState or launch a coroutine in viewModelScope that does the real
 * work. The view model's state is the only thing the branches share, and it is read again after
 * each update rather than cached. Every numbered branch returns Unit, and only the fallback can
 * return null or another value.
 */
package ui

import app.advanced.ObdLists
import android.os.Build
import android.view.View
import androidx.lifecycle.viewModelScope
import auth.ConfirmCodeViewModel
import app.auth.CustomerFlow
import auth.LoginError
import app.auth.LoginState
import app.auth.PinSetupViewModel
import app.auth.PinState
import auth.ResetError
import app.auth.ResetState
import app.auth.SessionViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import launcher.CoroutineTask
import login.PhoneCheckTask
import lookup.LookupTask
import app.ui.AppNavGraph
import app.scan.ReaderActionLambda
import app.scan.ReaderMode
import app.scan.ReaderViewModel
import app.scan.ScanState
import app.auth.screens.VinValidation
import app.vehicle.AddVehicleUiState
import app.vehicle.CameraScanCoroutine
import app.vehicle.EditCustomerUiState
import app.vehicle.EditCustomerViewModel
import app.vehicle.EditVehicleUiState
import app.vehicle.InputStep
import app.auth.ResetPasswordViewModel
import app.vehicle.SaveVehicleCoroutine
import app.vehicle.SubmitVinJob
import app.vehicle.VehicleAndPhoneUtils
import app.vehicle.VehicleExtrasKt
import app.vehicle.VehicleFormViewModel
import vehicle.VinError

// Bound no-argument method reference; switchIndex selects which method of the receiver is invoked.
class NoArgMethodRef(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val switchIndex: Int
) : kotlin.jvm.internal.i(arity, flags, owner, boundReceiver, name, signature), () -> Any? {

    /**
     * Dispatch on switchIndex, which is fixed for this instance, so one reference always runs the
     * same branch; invoke takes no arguments and each branch gets its inputs from the bound
     * receiver's state.
     */
    override fun invoke(): Any? {
        when (switchIndex) {
            // Login submit: validate locally and only start the network check when both fields are
            // present.
            0 -> {
                val vm = receiver as CustomerFlow
                // The login is trimmed before the empty check and passed on trimmed, so "  bob "
                // is submitted as "bob" and a login of only spaces counts as missing.
                val login = vm.currentState().login.trim()
                val password = vm.currentState().password
                // The password is not trimmed, so "   " passes this check while an empty string
                // sets LoginError.Missing and stops before any coroutine starts.
                if (login.length == 0 || password.length == 0) {
                    vm.setState(
                        LoginState.copy(
                            vm.currentState(),
                            null,
                            null,
                            false,
                            false,
                            LoginError.Missing,
                            0L,
                            false,
                            false,
                            495
                        )
                    )
                    return Unit
                }
                val remember = vm.currentState().remember
                // PhoneCheckTask runs in viewModelScope and is cancelled with the view model; the
                // trimmed login, the raw password and the remember flag are captured now, so later
                // edits do not change this request.
                vm.viewModelScope.launch(
                    block = PhoneCheckTask(vm, login, password, remember, null)
                )
                return Unit
            }

            // Password reset submit, with checks that run in a fixed order: missing fields, then
            // mismatch, then length, and only the first failure is reported.
            1 -> {
                val vm = receiver as PinSetupViewModel
                val email = vm.currentState().email.trim()
                val code = vm.currentState().code.trim()
                // Email and code are trimmed for this check but the password is not, so a password
                // of spaces still counts as present.
                if (email.length == 0 || code.length == 0 || vm.currentState().password.length == 0) {
                    vm.setState(
                        ResetState.copy(
                            vm.currentState(),
                            null,
                            null,
                            null,
                            null,
                            false,
                            ResetError.Missing,
                            0L,
                            false,
                            223
                        )
                    )
                    return Unit
                }
                // With password "abc" and confirmation "abd", Mismatch is reported here even
                // though the password would also fail the length check below.
                if (vm.currentState().password != vm.currentState().confirmation) {
                    vm.setState(
                        ResetState.copy(
                            vm.currentState(),
                            null,
                            null,
                            null,
                            null,
                            false,
                            ResetError.Mismatch,
                            0L,
                            false,
                            223
                        )
                    )
                    return Unit
                }
                // Passwords shorter than 10 characters set ResetError.Short; "abcdefghi" (9) fails
                // and "abcdefghij" (10) passes.
                if (vm.currentState().password.length < 10) {
                    vm.setState(
                        ResetState.copy(
                            vm.currentState(),
                            null,
                            null,
                            null,
                            null,
                            false,
                            ResetError.Short,
                            0L,
                            false,
                            223
                        )
                    )
                    return Unit
                }
                val password = vm.currentState().password
                // All three checks passed, so the reset request runs in viewModelScope with the
                // trimmed email and code and the untrimmed password.
                vm.viewModelScope.launch(
                    block = CoroutineTask(vm, email, code, password, null, 8)
                )
                return Unit
            }

            // PIN action on the session view model, which only writes state and starts no
            // coroutine.
            2 -> {
                val vm = receiver as SessionViewModel
                // Nothing happens while the session is locked or when no PIN digits have been
                // entered; otherwise a new PinState built from the current pin is stored.
                if (!vm.currentState().locked && vm.currentState().pin.length != 0) {
                    vm.setState(
                        PinState.copy(
                            vm.currentState(),
                            f9.i.u(vm.currentState().pin),
                            0,
                            false,
                            null,
                            0L,
                            0,
                            1014
                        )
                    )
                }
                return Unit
            }

            // Indexes 3 and 5 behave the same, as do 4 and 6, so separate references can map to
            // the same confirm-code action.
            3 -> {
                val vm = receiver as ConfirmCodeViewModel
                vm.dismiss()
                return Unit
            }

            // Submits whatever code is in the state at the moment of the call, without trimming or
            // validation here.
            4 -> {
                val vm = receiver as ConfirmCodeViewModel
                vm.submit(vm.currentState().code)
                return Unit
            }

            5 -> {
                val vm = receiver as ConfirmCodeViewModel
                vm.dismiss()
                return Unit
            }

            6 -> {
                val vm = receiver as ConfirmCodeViewModel
                vm.submit(vm.currentState().code)
                return Unit
            }

            // Lookup by make on the reset-password view model, started only when the trimmed make
            // is not empty.
            7 -> {
                val vm = receiver as ResetPasswordViewModel
                val make = vm.currentState().make.trim()
                if (make.length != 0) {
                    // toIntOrNull gives null for blank or non-numeric text, for example "20x", so
                    // the lookup can run without a year.
                    val year = vm.currentState().year.toIntOrNull()
                    vm.viewModelScope.launch(
                        block = LookupTask(vm, make, year, null, 22)
                    )
                    return Unit
                }
                return Unit
            }

            // Vehicle edit submit: gather every validation error first and either show them all
            // together or send the change.
            8 -> {
                val vm = receiver as ResetPasswordViewModel
                val s2 = vm.currentState()
                // isValid is a precondition; when it fails, the call returns without writing any
                // error state.
                if (!s2.isValid()) {
                    return Unit
                }
                // LinkedHashMap keeps the year error before the VIN error, so the errors come out
                // in the order the checks run.
                val errs = LinkedHashMap<String, String>()
                // Errors for the extra fields are kept apart from the year and VIN errors and go
                // into the extras' own error holder.
                val fieldErrs = VehicleExtrasKt.validate(s2.extras)
                if (VinValidation.isYearInvalid(vm.minYear, s2.year)) {
                    errs["year"] = "year"
                }
                // Each VIN error kind maps to one message key; a null result means the VIN passed
                // and nothing is added.
                when (VinValidation.validate(s2.vin)) {
                    null -> {}
                    VinError.Length -> errs["vin"] = "vin_length"
                    VinError.Character -> errs["vin"] = "vin_char"
                    VinError.Checksum -> errs["vin"] = "vin_check"
                }
                // The extras' errors are replaced only when there is something to show, so an
                // empty result does not clear errors already stored there.
                if (fieldErrs.isNotEmpty()) {
                    s2.extras.errors.value = fieldErrs
                }
                // Either error map being non-empty blocks the submit and stores errs in the state;
                // extras errors live only in the extras holder.
                if (errs.isNotEmpty() || fieldErrs.isNotEmpty()) {
                    vm.setState(
                        EditVehicleUiState.copy(
                            s2,
                            false,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            errs,
                            null,
                            false,
                            null,
                            null,
                            61865983
                        )
                    )
                } else {
                    // Each flag is true when the extras value differs from the stored value after
                    // trimming; "SUV " and " SUV" compare equal and give false.
                    val categoryChanged = VehicleExtrasKt.category(s2.extras).trim() != s2.category.trim()
                    val kind = s2.extras.kind().trim() != s2.kind.trim()
                    val size = s2.extras.size().trim() != s2.size.trim()
                    val history = s2.extras.history().trim() != s2.history.trim()
                    // The job gets the snapshot s2 and the four change flags, so state edits made
                    // after this point do not affect what is submitted.
                    vm.viewModelScope.launch(
                        block = SubmitVinJob(vm, s2, categoryChanged, s2.extras, kind, size, history, null)
                    )
                }
                return Unit
            }

            // Starts a SuspendTask for the reset-password view model with no checks here.
            9 -> {
                val vm = receiver as ResetPasswordViewModel
                vm.viewModelScope.launch(
                    block = SuspendTask(vm, null, 17)
                )
                return Unit
            }

            // Customer edit submit: the phone number must convert to E.164 before the save lookup
            // starts.
            10 -> {
                val vm = receiver as EditCustomerViewModel
                val s = vm.currentState()
                // Any of these conditions ends the call with no change; while an error is set, the
                // submit stays blocked until that error is cleared elsewhere.
                if (s.loading || s.saving || !s.isValid() || s.saved || s.error != null) {
                    return Unit
                }
                // A null result means the phone could not be converted; it is not an exception.
                val phoneE164 = VehicleAndPhoneUtils.toE164(s.phone)
                // A bad phone replaces the field errors with a single "phone" entry holding the
                // list ["invalid_phone"].
                if (phoneE164 == null) {
                    vm.setState(
                        EditCustomerUiState.copy(
                            s,
                            false,
                            false,
                            null,
                            null,
                            null,
                            false,
                            mapOf(
                                Pair(
                                    "phone",
                                    listOf("invalid_phone")
                                )
                            ),
                            null,
                            false,
                            1535
                        )
                    )
                    return Unit
                }
                // The lookup gets the state snapshot s and the normalized phone, not the raw text
                // the user typed.
                vm.viewModelScope.launch(
                    block = LookupTask(vm, s, phoneE164, null, 21)
                )
                return Unit
            }

            // Starts a SuspendTask for the customer edit view model with no guard.
            11 -> {
                val vm = receiver as EditCustomerViewModel
                vm.viewModelScope.launch(
                    block = SuspendTask(vm, null, 16)
                )
                return Unit
            }

            // Leaves the VIN step of the add-vehicle form when the VIN is valid, and otherwise
            // shows why it is not.
            12 -> {
                val vm = receiver as VehicleFormViewModel
                val s = vm.currentState()
                // Ignored while loading and outside the Vin step, so repeated taps during a decode
                // do nothing.
                if (!s.loading) {
                    if (s.step == InputStep.Vin) {
                        // validate runs before the blank check; a blank VIN goes to the error path
                        // below even when validate returns null.
                        val vinErr = VinValidation.validate(vm.currentState().vin)
                        if (!vm.currentState().vin.isBlank() && vinErr == null) {
                            // Clearing both "vin" and "form" removes stale messages, and the other
                            // field errors are kept.
                            val fieldErrs = (vm.currentState().errors - "vin") - "form"
                            val state = vm.currentState()
                            val newState = AddVehicleUiState.copy(
                                state,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false,
                                false,
                                fieldErrs,
                                false,
                                InputStep.Model,
                                false,
                                false,
                                false,
                                null,
                                false,
                                false,
                                false,
                                null,
                                null,
                                67106559
                            )
                            // The state moves to the Model step before decodeVin is called, so the
                            // decode starts after the step change.
                            vm.setState(newState)
                            vm.decodeVin()
                            return Unit
                        }
                        // Adding a Pair to a map replaces any existing "vin" entry, so only the
                        // newest VIN message is kept; the key comes from vinErrorKey of the
                        // validate result.
                        val fieldErrs = vm.currentState().errors + Pair(
                            "vin",
                            VehicleFormViewModel.vinErrorKey(vinErr)
                        )
                        val s2 = vm.currentState()
                        vm.setState(
                            AddVehicleUiState.copy(
                                s2,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false,
                                false,
                                fieldErrs,
                                false,
                                null,
                                false,
                                false,
                                false,
                                null,
                                false,
                                false,
                                false,
                                null,
                                null,
                                67108607
                            )
                        )
                    }
                }
                return Unit
            }

            // Skips VIN entry: moves to the Model step with the default model options and drops
            // any "vin" error, as long as nothing is loading.
            13 -> {
                val vm = receiver as VehicleFormViewModel
                val s = vm.currentState()
                if (!s.loading) {
                    // Unlike indexes 12 and 18, this path calls no decodeVin, because no VIN is
                    // being used.
                    val newState = AddVehicleUiState.copy(
                        s,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "",
                        false,
                        false,
                        vm.currentState().errors - "vin",
                        false,
                        InputStep.Model,
                        false,
                        false,
                        false,
                        vm.defaultModelOptions(),
                        false,
                        false,
                        false,
                        null,
                        null,
                        66848479
                    )
                    vm.setState(newState)
                }
                return Unit
            }

            // Moves from the Model step to the Plate step; calls made in any other step, or while
            // loading, are ignored.
            14 -> {
                val vm = receiver as VehicleFormViewModel
                val s = vm.currentState()
                if (!s.loading) {
                    if (s.step == InputStep.Model) {
                        val newState = AddVehicleUiState.copy(
                            s,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            null,
                            false,
                            InputStep.Plate,
                            false,
                            false,
                            false,
                            null,
                            false,
                            false,
                            false,
                            null,
                            null,
                            67074047
                        )
                        vm.setState(newState)
                    }
                }
                return Unit
            }

            // Starts the camera VIN scan once per view model.
            15 -> {
                val vm = receiver as VehicleFormViewModel
                // scanStarted is set before the launch, so a second call made before the coroutine
                // runs is ignored; this branch never resets it.
                if (!vm.scanStarted) {
                    val s = vm.currentState()
                    if (!s.loading && s.step == InputStep.Vin) {
                        vm.scanStarted = true
                        vm.viewModelScope.launch(
                            block = CameraScanCoroutine(vm, true, null)
                        )
                        return Unit
                    }
                }
                return Unit
            }

            // Model lookup: without a make, the model options are filled in locally instead of
            // from a lookup.
            16 -> {
                val vm = receiver as VehicleFormViewModel
                val make = vm.currentState().make.trim()
                val year = vm.currentState().year.toIntOrNull()
                // An empty trimmed make stores options from ObdLists.optionsFor for the current
                // model and skips the network.
                if (make.length == 0) {
                    val s = vm.currentState()
                    val newState = AddVehicleUiState.copy(
                        s,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        null,
                        false,
                        null,
                        false,
                        false,
                        false,
                        null,
                        false,
                        false,
                        false,
                        null,
                        ObdLists.optionsFor(
                            vm.currentState().model,
                            k8.t_2.J
                        ),
                        62914559
                    )
                    vm.setState(newState)
                    return Unit
                }
                // With a make, LookupTask gets the trimmed make and a year that is null when the
                // year text is not a number.
                vm.viewModelScope.launch(
                    block = LookupTask(vm, make, year, null, 20)
                )
                return Unit
            }

            // Starts a SuspendTask only in the Vin step and only when neither a load nor a lookup
            // is in progress, so two of them cannot overlap.
            17 -> {
                val vm = receiver as VehicleFormViewModel
                val s = vm.currentState()
                if (!s.loading && !s.lookingUp) {
                    if (vm.currentState().step == InputStep.Vin) {
                        vm.viewModelScope.launch(
                            block = SuspendTask(vm, null, 14)
                        )
                        return Unit
                    }
                }
                return Unit
            }

            // Automatic version of index 12: it advances only when autoAdvance is on, the step is
            // Vin and the user is not in manual entry.
            18 -> {
                val vm = receiver as VehicleFormViewModel
                if (!vm.currentState().autoAdvance) {
                    return Unit
                }
                if (vm.currentState().step != InputStep.Vin) {
                    return Unit
                }
                if (vm.currentState().manualEntry) {
                    return Unit
                }
                if (!vm.currentState().loading) {
                    val vinErr = VinValidation.validate(vm.currentState().vin)
                    // Unlike index 12, an invalid or blank VIN is ignored here and no error is
                    // shown, so auto-advance never shows a VIN error.
                    if (!vm.currentState().vin.isBlank() && vinErr == null) {
                        val fieldErrs = (vm.currentState().errors - "vin") - "form"
                        val state = vm.currentState()
                        val state2 = AddVehicleUiState.copy(
                            state,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            fieldErrs,
                            false,
                            InputStep.Model,
                            false,
                            false,
                            false,
                            null,
                            false,
                            false,
                            false,
                            null,
                            null,
                            66975487
                        )
                        // As in index 12, decodeVin runs after the move to the Model step has been
                        // stored.
                        vm.setState(state2)
                        vm.decodeVin()
                    }
                    return Unit
                }
                return Unit
            }

            // Starts a camera scan with false as the flag where index 15 passes true, and it
            // neither checks nor sets scanStarted.
            19 -> {
                val vm = receiver as VehicleFormViewModel
                val s = vm.currentState()
                if (!s.loading) {
                    vm.viewModelScope.launch(
                        block = CameraScanCoroutine(vm, false, null)
                    )
                    return Unit
                }
                return Unit
            }

            // Calls decodeVin directly, with no loading or step guard.
            20 -> {
                val vm = receiver as VehicleFormViewModel
                vm.decodeVin()
                return Unit
            }

            // Saves a new vehicle after checking its identity, the year, the VIN and the extra
            // fields.
            21 -> {
                val vm = receiver as VehicleFormViewModel
                // A save already running, or a load in progress, makes this call do nothing, which
                // prevents duplicate saves.
                if (vm.currentState().loading || vm.currentState().saving) {
                    return Unit
                }
                // The extras' errors are always overwritten here, and an empty result clears them.
                val fieldErrs = VehicleExtrasKt.validate(vm.currentState().extras)
                vm.currentState().extras.errors.value = fieldErrs
                // When no plate is typed, the identity check uses a default plate derived from the
                // extras instead.
                var plate = vm.currentState().plate
                if (plate.isBlank()) {
                    plate = VehicleExtrasKt.defaultPlate(vm.currentState().extras)
                }
                val year = vm.currentState().year
                val vin = vm.currentState().vin
                val minYear = vm.minYear
                val color = vm.currentState().color
                val errs = LinkedHashMap<String, String>()
                // At least one of the normalized VIN, the plate or the color must be non-empty;
                // with VIN "", plate "  ", color "" and a blank default plate, the "form" key gets
                // "identity_required".
                if (VinValidation.normalize(vin).length <= 0 && plate.trim().length <= 0 && color.trim().length <= 0) {
                    errs["form"] = "identity_required"
                }
                // The year is checked against minYear from the view model, so the allowed range
                // depends on that value.
                if (VinValidation.isYearInvalid(minYear, year)) {
                    errs["year"] = "year"
                }
                when (VinValidation.validate(vin)) {
                    null -> {}
                    VinError.Length -> errs["vin"] = "vin_length"
                    VinError.Character -> errs["vin"] = "vin_char"
                    VinError.Checksum -> errs["vin"] = "vin_check"
                }
                // When a key appears in both maps, the fieldErrs entry wins because it is added
                // last.
                val allErrs = errs + fieldErrs
                // Any error stores the combined map in the state and stops before anything is
                // saved.
                if (allErrs.isNotEmpty()) {
                    vm.setState(
                        AddVehicleUiState.copy(
                            vm.currentState(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            allErrs,
                            false,
                            null,
                            false,
                            false,
                            false,
                            null,
                            false,
                            false,
                            false,
                            null,
                            null,
                            67108095
                        )
                    )
                    return Unit
                }
                // Each optional text field is trimmed, and a blank value becomes null, so the save
                // gets null instead of "".
                val plateText = vm.currentState().plate.trim()
                val savedPlate = if (plateText.isBlank()) null else plateText
                val vinText = VinValidation.normalize(vm.currentState().vin)
                val savedVin = if (vinText.isBlank()) null else vinText
                val savedYear = vm.currentState().year.trim().toIntOrNull()
                val colorText = vm.currentState().color.trim()
                val savedColor = if (colorText.isBlank()) null else colorText
                val makeText = vm.currentState().make.trim()
                val savedMake = if (makeText.isBlank()) null else makeText
                val modelText = vm.currentState().model.trim()
                val savedModel = if (modelText.isBlank()) null else modelText
                // Size and history are normalized first and become null when blank, so " " is sent
                // as null.
                var size: String? = VehicleExtrasKt.normalizeSize(vm.currentState().extras.size())
                if (size!!.isBlank()) {
                    size = null
                }
                var history: String? = VehicleExtrasKt.normalizeHistory(vm.currentState().extras.history())
                if (history!!.isBlank()) {
                    history = null
                }
                // hasDetails is true when either size or history is left after normalizing; when
                // both are blank it is false.
                val hasDetails = (size != null || history != null)
                var category: String? = VehicleExtrasKt.category(vm.currentState().extras)
                if (category!!.isBlank()) {
                    category = null
                }
                val raw = vm.currentState().extras.kind()
                // The kind is sent as a number only when it validates and has digits.
                val kindNumber = if (VehicleExtrasKt.kindError(raw) == null) {
                    // With a raw kind that validates and has the digits "12", kindNumber is 12;
                    // with no digits it stays null.
                    val digits = VehicleExtrasKt.kindDigits(raw)
                    if (digits.length != 0) Integer.parseInt(digits) else null
                } else {
                    null
                }
                // Every value is captured before the launch, so the save coroutine sends this
                // snapshot even if the form changes while it runs.
                vm.viewModelScope.launch(
                    block = SaveVehicleCoroutine(
                        vm,
                        savedVin,
                        savedPlate,
                        savedColor,
                        savedMake,
                        savedModel,
                        savedYear,
                        category,
                        kindNumber,
                        hasDetails,
                        size,
                        history,
                        null
                    )
                )
                return Unit
            }

            // Both indexes navigate back on the nav graph receiver.
            22, 23 -> {
                val navGraph = receiver as AppNavGraph
                navGraph.navigateBack()
                return Unit
            }

            // Switches the reader session to ReaderMode.Reader.
            24 -> {
                val vm = receiver as ReaderViewModel
                // MutableStateFlow.update applies the copy to the latest value and retries if
                // another writer changes it during the call, so concurrent updates are not lost.
                vm.session.uiState.update {
                    ScanState.copy(
                        it,
                        null,
                        ReaderMode.Reader,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        0,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        null,
                        0,
                        false,
                        0,
                        null,
                        false,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        null,
                        -131075,
                        7
                    )
                }
                return Unit
            }

            // Same kind of atomic update on the reader session state, passing true for one of the
            // boolean fields and no mode change.
            25 -> {
                val vm = receiver as ReaderViewModel
                vm.session.uiState.update {
                    ScanState.copy(
                        it,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        0,
                        null,
                        null,
                        null,
                        null,
                        true,
                        false,
                        false,
                        null,
                        0,
                        false,
                        0,
                        null,
                        false,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        null,
                        -262145,
                        7
                    )
                }
                return Unit
            }

            // Asks the reader view model to retry, with no checks here.
            26 -> {
                val vm = receiver as ReaderViewModel
                vm.retry()
                return Unit
            }

            // Starts a ReaderActionLambda without tracking the job, so several can run at once.
            27 -> {
                val vm = receiver as ReaderViewModel
                vm.viewModelScope.launch(
                    block = ReaderActionLambda(vm, null, 3)
                )
                return Unit
            }

            // Reloads the reader while allowing only one load at a time.
            28 -> {
                val vm = receiver as ReaderViewModel
                // Any previous load job is cancelled first; ?. skips the cancel when nothing was
                // started yet.
                val existing = vm.loadJob
                existing?.cancel(null)
                val newJob = vm.viewModelScope.launch(
                    block = ReaderActionLambda(vm, null, 4)
                )
                // The new job is stored so the next call of this branch can cancel it.
                vm.loadJob = newJob
                return Unit
            }

            else -> {
                // Fallback for any other index: the receiver must be a View, and this is the only
                // branch whose result is not Unit.
                val view = receiver as View
                // This call runs only on API 30 and above; on API 29 it is skipped, but the code
                // below still runs.
                if (Build.VERSION.SDK_INT >= 30) {
                    i3.f.a(view, 1)
                }
                // Below API 29 the branch returns null before looking anything up.
                if (Build.VERSION.SDK_INT < 29) {
                    return null
                }
                // A null result from this lookup also makes the branch return null.
                val session = i3.e_2.a(view)
                if (session == null) {
                    return null
                }
                // From API 29 on, with a non-null lookup result, the branch returns the value
                // built from that result and the view.
                return j1.o_2(session, view)
            }
        }
    }
}
