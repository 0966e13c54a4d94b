/*
 * Routes a single-argument callback to one of eighteen numbered handlers or a fallback, chosen by
 * id, and casts the stored receiver and the argument to the types that handler expects. The form
 * handlers copy the receiver's UI state with the new value and drop the matching field errors. The
 * reader, customer and scan handlers update state and launch coroutines in the view model's scope.
 * Handlers 9, 10 and 12 move Android view focus between an embedded view and its host, and handler
 * 13 turns a key event into committed text or an editing command, returning whether the event was
 * handled.
 */
package app.ui

import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import app.auth.screens.VinValidation
import app.scan.ReaderChoice
import app.scan.ReaderViewModel
import app.scan.ScanCar
import app.scan.ScanLiveCoroutine
import app.tasks.ReaderTask
import app.vehicle.CustomerDetailViewModel
import app.vehicle.CustomerEditViewModel
import app.vehicle.DelayedReloadLambda
import app.vehicle.ScanViewModel
import app.vehicle.VehicleFormViewModel
import editing.EditContext
import focus.Direction
import focus.FocusResult
import focus.FocusTransitions
import graphics.Geometry
import input.Text
import interop.FocusHost
import interop.FocusUtils
import keys.KeyEventTypes
import input.KeyEventWrapper
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.i
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import nodes.NodeUtils
import platform.Owner
import ranges.Equality
import textfield.KeyDispatcher
import textfield.KeyInputHandler

/**
 * Bound function reference shared by several receivers; [id] selects which
 * function is invoked.
 */
class FormDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    val id: Int,
) : i(arity, flags, owner, receiver, name, signature), (Any?) -> Any? {

    /**
     * If the receiver or argument does not have the type that an id expects, the cast fails with
     * ClassCastException; branches that only change state return Unit.
     */
    override fun invoke(p1: Any?): Any? = when (id) {
        0 -> {
            // onModelChange
            val value = p1 as String
            val viewModel = receiver as VehicleFormViewModel
            // Typing a model by hand clears modelFromVin and drops any selected trim, while only
            // the "model" error is removed and other field errors stay.
            viewModel.setUiState(
                viewModel.uiState.copy(
                    model = value,
                    fieldErrors = viewModel.uiState.fieldErrors - "model",
                    modelFromVin = false,
                    selectedTrim = null,
                )
            )
            Unit
        }
        1 -> {
            // onYearChange
            val value = p1 as String
            val viewModel = receiver as VehicleFormViewModel
            // Only the first four characters are kept, so "20245" becomes "2024" and shorter input
            // is stored unchanged; unlike mileage, no digit filter is applied here.
            viewModel.setUiState(
                viewModel.uiState.copy(
                    year = value.take(4),
                    fieldErrors = viewModel.uiState.fieldErrors - "year",
                    yearFromVin = false,
                    selectedTrim = null,
                )
            )
            Unit
        }
        2 -> {
            // onNicknameChange
            val value = p1 as String
            val viewModel = receiver as VehicleFormViewModel
            // Both the "nickname" and the form-level "form" errors are removed on every nickname
            // change.
            viewModel.setUiState(
                viewModel.uiState.copy(
                    nickname = value,
                    fieldErrors = viewModel.uiState.fieldErrors - "nickname" - "form",
                )
            )
            Unit
        }
        3 -> {
            // onVinChange
            val value = p1 as String
            val viewModel = receiver as VehicleFormViewModel
            // The VIN is stored in the form that VinValidation.normalizeVin returns, and vinEdited
            // becomes true on every change, even when the normalized value is the same as before.
            viewModel.setUiState(
                viewModel.uiState.copy(
                    vin = VinValidation.normalizeVin(value),
                    fieldErrors = viewModel.uiState.fieldErrors - "vin" - "form",
                    vinEdited = true,
                )
            )
            Unit
        }
        4 -> {
            // onMileageChange: digits only, at most 7
            val value = p1 as String
            val viewModel = receiver as ReaderViewModel
            // Non-digits are removed before truncation, so "12,345 km" gives "12345" and
            // "123456789" gives "1234567". MutableStateFlow.update may rerun this lambda when
            // writes contend, so it must stay free of side effects.
            viewModel.session.state.update { current ->
                current.copy(mileage = value.filter { it.isDigit() }.take(7))
            }
            Unit
        }
        5 -> {
            // onSelectQuery
            val value = p1 as String
            val viewModel = receiver as ReaderViewModel
            // The query is stored before the search task starts. Each call launches a new task
            // without cancelling earlier ones, unlike the pick handlers.
            viewModel.session.state.update { current -> current.copy(query = value) }
            viewModel.viewModelScope.launch(block = ReaderTask(viewModel, value, null, 4))
            Unit
        }
        6 -> {
            // onPickFound
            val car = p1 as ScanCar
            val viewModel = receiver as ReaderViewModel
            // Any earlier load is cancelled first, so loadJob always refers to the load for the
            // most recent pick.
            viewModel.loadJob?.cancel(null)
            viewModel.loadJob = viewModel.viewModelScope.launch(block = ReaderTask(viewModel, car, null, 3))
            Unit
        }
        7 -> {
            // onWifiChange
            val value = p1 as String
            val viewModel = receiver as ReaderViewModel
            // Surrounding whitespace is removed before the address is stored; inner characters are
            // kept as typed.
            viewModel.session.state.update { current -> current.copy(wifiAddress = value.trim()) }
            Unit
        }
        8 -> {
            // onPickManual
            val choice = p1 as ReaderChoice
            val viewModel = receiver as ReaderViewModel
            // This branch cancels and replaces the load the same way the found-car pick does, but
            // passes a ReaderChoice to the task.
            viewModel.loadJob?.cancel(null)
            viewModel.loadJob = viewModel.viewModelScope.launch(block = ReaderTask(viewModel, choice, null, 2))
            Unit
        }
        9 -> {
            // onFocusEnter
            val direction = (p1 as Direction).value
            val node = receiver as FocusHost
            val view = FocusUtils.embeddedView(node)
            // Focus is requested only when neither the embedded view nor any of its descendants
            // holds it; otherwise entering is left to the default behaviour.
            if (!view.isFocused && !view.hasFocus()) {
                val focusOwner = (NodeUtils.requireOwner(node) as Owner).focusOwner
                val hostView = NodeUtils.requireOwner(node) as View
                // The view is asked to take focus in the mapped direction from the currently
                // focused rect, and a refusal is reported as Cancel.
                if (FocusTransitions.requestFocus(
                        view,
                        FocusTransitions.toViewDirection(direction),
                        FocusUtils.focusedRect(focusOwner, hostView, view),
                    )
                ) FocusResult.Default else FocusResult.Cancel
            } else {
                FocusResult.Default
            }
        }
        10 -> {
            // onFocusExit: move focus to the next view inside the embedded view, else back to the host
            val direction = (p1 as Direction).value
            val node = receiver as FocusHost
            val view = FocusUtils.embeddedView(node)
            // When focus is not inside the embedded view there is nothing to move, so the default
            // exit applies.
            if (!view.hasFocus()) {
                FocusResult.Default
            } else {
                val focusOwner = (NodeUtils.requireOwner(node) as Owner).focusOwner
                val hostView = NodeUtils.requireOwner(node) as View
                // A plain View has no children to move to, so focus goes straight back to the
                // host; check throws IllegalStateException if the host refuses it.
                if (view !is ViewGroup) {
                    check(hostView.requestFocus()) { "host view did not take focus" }
                    FocusResult.Default
                } else {
                    val rect = FocusUtils.focusedRect(focusOwner, hostView, view)
                    // A direction with no view equivalent falls back to FOCUS_DOWN.
                    val viewDirection = FocusTransitions.toViewDirection(direction) ?: View.FOCUS_DOWN
                    val finder = FocusFinder.getInstance()
                    val focusedChild = node.focusedChild
                    // The search starts from the focused child when the node knows it, and
                    // otherwise from the focused rect.
                    val next = if (focusedChild != null) {
                        finder.findNextFocus(hostView as ViewGroup, focusedChild, viewDirection)
                    } else {
                        finder.findNextFocusFromRect(hostView as ViewGroup, rect, viewDirection)
                    }
                    // Cancel means focus stayed inside the embedded view. If no next view is
                    // found, or it lies outside, focus returns to the host and the result is
                    // Default.
                    if (next != null && FocusUtils.isAncestor(view, next)) {
                        next.requestFocus(viewDirection, rect)
                        FocusResult.Cancel
                    } else {
                        check(hostView.requestFocus()) { "host view did not take focus" }
                        FocusResult.Default
                    }
                }
            }
        }
        11 -> {
            // registerPendingAction
            @Suppress("UNCHECKED_CAST")
            val action = p1 as () -> Unit
            val actions = (receiver as Owner).pendingActions
            // Duplicates are detected by list equality on the lambda, so registering the same
            // instance twice keeps a single entry.
            if (!actions.contains(action)) {
                actions.add(action)
            }
            Unit
        }
        12 -> {
            // moveFocusInChildren
            val direction = (p1 as Direction).value
            val hostView = receiver as Owner
            // Directions 7 and 8 return false without searching; any other direction that has no
            // view mapping throws IllegalStateException.
            if (direction != 7 && direction != 8) {
                val viewDirection = FocusTransitions.toViewDirection(direction)
                    ?: throw IllegalStateException("Invalid focus direction")
                val bounds = hostView.focusRect()
                val rect = if (bounds != null) Geometry.toAndroidRect(bounds) else null
                val finder = FocusFinder.getInstance()
                // Without a focus rect, the search starts from the view that currently has focus
                // inside the host.
                val next = if (rect == null) {
                    finder.findNextFocus(hostView, hostView.findFocus(), viewDirection)
                } else {
                    finder.findNextFocusFromRect(hostView, rect, viewDirection)
                }
                if (next != null) FocusTransitions.requestFocus(next, viewDirection, rect) else false
            } else {
                false
            }
        }
        13 -> {
            // onKeyEvent
            val event = (p1 as KeyEventWrapper).nativeEvent
            val handler = receiver as KeyInputHandler
            val editState = handler.editState
            val editable = handler.editable
            var handled = true

            // Typed character, combined with a pending dead key if there is one
            val commit: Text? = if (event.action == 0 && !Character.isISOControl(event.unicodeChar)) {
                val deadKeys = handler.deadKeys
                val unicodeChar = event.unicodeChar
                val codePoint: Int?
                if ((unicodeChar and Int.MIN_VALUE) != 0) {
                    deadKeys.pending = unicodeChar and Int.MAX_VALUE
                    codePoint = null
                } else {
                    val pending = deadKeys.pending
                    if (pending != null) {
                        deadKeys.pending = null
                        // getDeadChar returns 0 when the accent cannot combine with the character.
                        // In that case the plain character is committed and the pending accent is
                        // dropped.
                        val deadChar = KeyCharacterMap.getDeadChar(pending, unicodeChar)
                        codePoint = (if (deadChar == 0) null else deadChar) ?: unicodeChar
                    } else {
                        codePoint = unicodeChar
                    }
                }
                if (codePoint != null) {
                    // appendCodePoint writes a supplementary code point as a surrogate pair, so
                    // the committed string can be two chars long.
                    Text(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                } else {
                    null
                }
            } else {
                null
            }

            if (commit != null) {
                // A commit in a non-editable field is reported as unhandled. After emitting, the
                // composition is cleared so the committed character does not stay marked as
                // composing.
                if (editable) {
                    handler.emit(listOf(commit))
                    editState.composition = null
                } else {
                    handled = false
                }
            } else if (KeyEventTypes.type(event) == 2) {
                val command = handler.keyMapping.map(event)
                // A mapped command of 0 means the key has no command.
                if (command != 0) {
                    // Commands that change the text need an editable field
                    val editsText = when (command) {
                        in 1..17, in 26..43 -> false
                        in 18..25, in 44..48 -> true
                        else -> throw NullPointerException()
                    }
                    if (!editsText || editable) {
                        // The result starts as true, and the dispatcher may clear it; its final
                        // value becomes the return value.
                        val result = Ref.BooleanRef()
                        result.element = true
                        val dispatcher = KeyDispatcher(command, handler, result)
                        val selection = handler.selection
                        val context = EditContext(selection, handler.lastText, handler.editor.layout(), editState)
                        dispatcher.invoke(context)
                        // The selection callback fires only when the packed selection or the text
                        // differs from the value before dispatch, so a command that changes
                        // nothing sends no update.
                        if (!Equality.equal(context.packedSelection, selection.packed) || context.textValue != selection.text) {
                            handler.onSelectionChange.invoke(
                                selection.copy(text = context.textValue, packed = context.packedSelection)
                            )
                        }
                        // The handle is marked active after any dispatched command, whether or not
                        // the dispatcher reported it as handled.
                        handler.handle?.active = true
                        handled = result.element
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
            } else {
                handled = false
            }
            handled
        }
        14 -> {
            // onFailure
            val cause = p1 as Throwable
            (receiver as h9.c1_2).l(cause)
            Unit
        }
        15 -> {
            // onEntered
            val vehicleId = (p1 as Number).toLong()
            val viewModel = receiver as CustomerEditViewModel
            // Entering a vehicle starts an empty plate draft and clears any earlier plate error.
            viewModel.setUiState(viewModel.uiState.copy(plateVehicleId = vehicleId, plateDraft = "", plateError = false))
            Unit
        }
        16 -> {
            // onDraftChange
            val value = p1 as String
            val viewModel = receiver as CustomerEditViewModel
            // Any edit to the draft clears the plate error, even when the new text is the same.
            viewModel.setUiState(viewModel.uiState.copy(plateDraft = value, plateError = false))
            Unit
        }
        17 -> {
            // onQueryChange: reload after a delay, tagged with a new generation
            val value = p1 as String
            val viewModel = receiver as CustomerDetailViewModel
            viewModel.setState(viewModel.state.copy(query = value))
            // The counter is incremented before the launch, so each reload holds the generation
            // current at its own launch, and later changes give later reloads higher numbers.
            val generation = ++viewModel.generation
            viewModel.viewModelScope.launch(block = DelayedReloadLambda(viewModel, generation, null, 0))
            Unit
        }
        else -> {
            // onSelect
            val selectedId = (p1 as Number).toLong()
            val viewModel = receiver as ScanViewModel
            // The old detail is cleared and loading is set before the live coroutine starts;
            // earlier coroutines for other selections are not cancelled here.
            viewModel.setUiState(
                viewModel.uiState.copy(selectedId = selectedId, detail = null, detailLoading = true, detailError = false)
            )
            viewModel.viewModelScope.launch(block = ScanLiveCoroutine(viewModel, selectedId, null, 5))
            Unit
        }
    }
}
