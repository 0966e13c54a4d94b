/*
 * Routes one single-argument form callback to one of many view-model updates, picked by the
 * integer `selector` fixed at construction. Each branch casts the bound `receiver` to one view
 * model, reads its current state, and writes back a copy with the new value. Most branches also
 * drop that field's entry from the error map. A few branches check input first and then launch a
 * coroutine on the view model's `viewModelScope`. The selector must match the receiver's type and
 * the value's type, because a mismatch throws ClassCastException at the cast.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.advanced.ObdLists
import app.auth.CustomerFlow
import app.auth.PinSetupViewModel
import app.auth.ResetPasswordViewModel
import app.auth.SessionViewModel
import app.auth.screens.VinValidation
import app.customer.PhoneCheckTask
import app.scan.ConnectLambda
import app.vehicle.AddCustomerViewModel
import app.vehicle.EditCustomerViewModel
import app.vehicle.VehicleAndPhoneUtils
import app.vehicle.VehicleFormViewModel
import app.vehicle.VehicleLookupJob
import app.vehicle.VinLookupViewModel
import kotlinx.coroutines.launch
import session.SessionCoroutine

// Bound function reference shared by several form callbacks; [selector] picks the handler run on the bound receiver.
class FieldInputHandler(
    arity: Int,
    target: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val selector: Int
) : kotlin.jvm.internal.i(arity, flags, owner, target, name, signature), (Any?) -> Unit {
    /**
     * The runtime type of `value` depends on the selector: a String for text fields, a Boolean for
     * toggles and for branch 23, and a Char for digit entry in branches 7, 8 and 10.
     */
    override fun invoke(value: Any?) {
        when (selector) {
            0 -> {
                val vm = receiver as CustomerFlow
                // The shared `error` is cleared on each keystroke, so an old message goes away as
                // soon as the user edits the field.
                vm.setState(vm.getState().copy(email = value as String, error = null))
            }
            1 -> {
                val vm = receiver as CustomerFlow
                vm.setState(vm.getState().copy(password = value as String, error = null))
            }
            2 -> {
                val vm = receiver as CustomerFlow
                // Toggling rememberMe leaves `error` as it is, unlike the text branches above.
                vm.setState(vm.getState().copy(rememberMe = value as Boolean))
            }
            3 -> {
                val vm = receiver as ResetPasswordViewModel
                vm.setState(vm.getState().copy(email = value as String, error = null))
            }
            4 -> {
                val vm = receiver as ResetPasswordViewModel
                vm.setState(vm.getState().copy(code = value as String, error = null))
            }
            5 -> {
                val vm = receiver as ResetPasswordViewModel
                vm.setState(vm.getState().copy(password = value as String, error = null))
            }
            6 -> {
                val vm = receiver as ResetPasswordViewModel
                vm.setState(vm.getState().copy(confirmation = value as String, error = null))
            }
            7 -> {
                val ch = value as Char
                val vm = receiver as SessionViewModel
                // A key is accepted only if it is an ASCII digit, the session is not busy, locked
                // or loading, and there is room left; for example, with maxLength 4 and digits
                // "123", pressing '7' gives "1237", while 'a' or a fifth digit is ignored.
                if (ch in '0'..'9' && !vm.getState().busy && !vm.getState().locked && !vm.getState().loading && vm.getState().digits.length < vm.getState().maxLength) {
                    val updated = vm.getState().digits + ch
                    vm.setState(vm.getState().copy(digits = updated, error = null))
                    // Filling the last slot submits at once; in the example above, "1237" has
                    // length 4, which equals maxLength, so ConnectLambda is launched with those
                    // digits and the current attempt value.
                    if (updated.length == vm.getState().maxLength) {
                        val attempt = vm.getState().attempt
                        vm.viewModelScope.launch(block = ConnectLambda(vm, updated, attempt, null, 1))
                    }
                }
            }
            8 -> (receiver as PinSetupViewModel).appendDigit(value as Char)
            9 -> {
                val vm = receiver as PinSetupViewModel
                vm.setState(vm.getState().copy(useBiometric = value as Boolean))
            }
            // Selector 10 runs the same appendDigit call as selector 8.
            10 -> (receiver as PinSetupViewModel).appendDigit(value as Char)
            11 -> {
                val vm = receiver as VinLookupViewModel
                vm.setUiState(vm.getUiState().copy(
                    nickname = value as String,
                    fieldErrors = vm.getUiState().fieldErrors - "nickname"
                ))
            }
            12 -> {
                // The trimmed text must be at least 2 characters before a lookup is launched; " a
                // " trims to "a", has length 1, and does nothing.
                val query = (value as String).trim()
                val vm = receiver as VinLookupViewModel
                if (query.length >= 2) {
                    vm.viewModelScope.launch(block = SessionCoroutine(vm, query, null, 4))
                }
            }
            13 -> {
                val vm = receiver as VinLookupViewModel
                vm.setUiState(vm.getUiState().copy(
                    make = value as String,
                    fieldErrors = vm.getUiState().fieldErrors - "make"
                ))
            }
            14 -> {
                val vm = receiver as VinLookupViewModel
                vm.setUiState(vm.getUiState().copy(
                    model = value as String,
                    fieldErrors = vm.getUiState().fieldErrors - "model"
                ))
            }
            15 -> {
                val vm = receiver as VinLookupViewModel
                vm.setUiState(vm.getUiState().copy(
                    year = (value as String).take(4),
                    fieldErrors = vm.getUiState().fieldErrors - "year"
                ))
            }
            16 -> {
                val vm = receiver as VinLookupViewModel
                vm.setUiState(vm.getUiState().copy(
                    vin = VinValidation.normalizeVin(value as String),
                    fieldErrors = vm.getUiState().fieldErrors - "vin"
                ))
            }
            17 -> {
                val vm = receiver as VinLookupViewModel
                vm.setUiState(vm.getUiState().copy(
                    plate = value as String,
                    fieldErrors = vm.getUiState().fieldErrors - "plate"
                ))
            }
            18 -> {
                val vm = receiver as AddCustomerViewModel
                vm.setState(vm.getState().copy(
                    name = value as String,
                    fieldErrors = vm.getState().fieldErrors - "name"
                ))
            }
            19 -> {
                val vm = receiver as AddCustomerViewModel
                vm.setState(vm.getState().copy(
                    phone = VehicleAndPhoneUtils.normalizeDigits(value as String),
                    fieldErrors = vm.getState().fieldErrors - "phone"
                ))
            }
            20 -> {
                val vm = receiver as AddCustomerViewModel
                vm.setState(vm.getState().copy(
                    email = value as String,
                    fieldErrors = vm.getState().fieldErrors - "email"
                ))
            }
            21 -> {
                val vm = receiver as AddCustomerViewModel
                vm.setState(vm.getState().copy(
                    notes = value as String,
                    fieldErrors = vm.getState().fieldErrors - "notes"
                ))
            }
            22 -> {
                val vm = receiver as AddCustomerViewModel
                // Changing consent does not touch fieldErrors.
                vm.setState(vm.getState().copy(consent = value as Boolean))
            }
            23 -> {
                // `advance` is not used here; it is passed on to PhoneCheckTask.
                val advance = value as Boolean
                val vm = receiver as AddCustomerViewModel
                // Submit does nothing while a save is running or once a record has been created,
                // so repeated taps cannot start a second check.
                if (!vm.getState().saving && vm.getState().createdId == null) {
                    val normalized = VehicleAndPhoneUtils.validatePhone(vm.getState().phone)
                    // A null from validatePhone marks the phone as invalid; the whole error map is
                    // replaced with only the "phone" entry, and duplicateWarning is reset.
                    if (normalized == null) {
                        val snapshot = vm.getState()
                        val errors = listOf("invalid_phone")
                        vm.setState(snapshot.copy(
                            fieldErrors = mapOf("phone" to errors),
                            duplicateWarning = false
                        ))
                    } else {
                        val snapshot = vm.getState()
                        // The state snapshot and the normalized phone are captured before launch,
                        // so the task works with the values as they were when submit was pressed.
                        vm.viewModelScope.launch(block = PhoneCheckTask(vm, snapshot, advance, normalized, null))
                    }
                }
            }
            24 -> {
                val vm = receiver as EditCustomerViewModel
                vm.setState(vm.getState().copy(
                    name = value as String,
                    fieldErrors = vm.getState().fieldErrors - "name"
                ))
            }
            25 -> {
                val vm = receiver as EditCustomerViewModel
                vm.setState(vm.getState().copy(
                    phone = VehicleAndPhoneUtils.normalizeDigits(value as String),
                    fieldErrors = vm.getState().fieldErrors - "phone"
                ))
            }
            26 -> {
                val vm = receiver as EditCustomerViewModel
                vm.setState(vm.getState().copy(
                    notes = value as String,
                    fieldErrors = vm.getState().fieldErrors - "notes"
                ))
            }
            27 -> {
                val vm = receiver as VehicleFormViewModel
                vm.setUiState(vm.getUiState().copy(
                    plate = value as String,
                    fieldErrors = vm.getUiState().fieldErrors - "plate" - "form"
                ))
            }
            28 -> {
                val query = (value as String).trim()
                val vm = receiver as VehicleFormViewModel
                // Below 2 trimmed characters, no lookup runs; yearChoices is rebuilt from the
                // current make merged with an empty list.
                if (query.length < 2) {
                    vm.setUiState(vm.getUiState().copy(yearChoices = ObdLists.mergeWithCurrent(vm.getUiState().make, emptyList())))
                } else {
                    vm.viewModelScope.launch(block = VehicleLookupJob(
                        vm,
                        query,
                        null,
                        1
                    ))
                }
            }
            else -> {
                // Every selector not listed above, 29 or any other value, falls through to this
                // make update; it also hides both suggestion lists and clears selectedModelId, so
                // a model chosen under the earlier make does not stay selected.
                val vm = receiver as VehicleFormViewModel
                vm.setUiState(vm.getUiState().copy(
                    make = value as String,
                    fieldErrors = vm.getUiState().fieldErrors - "make",
                    showMakeSuggestions = false,
                    showModelSuggestions = false,
                    selectedModelId = null
                ))
            }
        }
    }
}
