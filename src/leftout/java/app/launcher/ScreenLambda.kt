/*
 * Groups five screen-level callbacks that read their untyped fields by kind. These are registering
 * an activity result launcher, attaching an overlay view, drawing a text cursor, copying text
 * field settings into a FieldState, and adding a back-stack entry together with its earlier
 * entries to a navigation host.
 */
package app.launcher

import android.os.Bundle
import app.common.StateCallback
import app.contract.ResultContract
import app.field.CursorNode
import app.field.FieldHolder
import app.field.FieldState
import app.geometry.Bounds
import app.geometry.Sizes
import app.graphics.StrokeBrush
import app.input.InputOptions
import app.input.OffsetMap
import app.input.TextValue
import app.keys.KeyActions
import app.navigation.BackStackEntry
import app.navigation.NavigationHost
import app.node.NodeDrawScope
import app.node.NodeLocals
import app.paint.LineDrawing
import app.platform.KeyboardControl
import app.platform.PlatformLocals
import app.popup.ConnectionType
import app.popup.OverlayView
import app.result.ResultRegistry
import app.runtime.ValueState
import app.shared.Offsets
import app.text.CursorDefaults
import app.text.TextState
import app.unit.Direction
import kotlin.jvm.internal.Ref

// Several unrelated callbacks share this class; `kind` selects which one runs.
class ScreenLambda(
    private val connection: Any?,
    private val action: Any?,
    private val label: Any?,
    private val type: Any?,
    private val picker: Any?,
    private val kind: Int
) : (Any?) -> Any? {

    /**
     * Fixes kind to 1. Label and type are swapped in position when passed to the primary
     * constructor, which matches the casts in branch 1.
     */
    constructor(
        connection: OverlayView,
        action: () -> Any?,
        type: ConnectionType,
        label: String,
        picker: Direction
    ) : this(connection, action, label, type, picker, 1)

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val holder = connection as LauncherHolder
                val registry = action as ResultRegistry
                val key = label as String
                val contract = type as ResultContract
                val state = picker as ValueState
                // Registers the contract under the key with a callback bound to the value state
                // and keeps the launcher in the holder before wrapping the holder.
                holder.launcher = registry.register(key, contract, StateCallback(1, state))
                return ComposableHolder(0, holder)
            }
            1 -> {
                val view = connection as OverlayView
                // The view is added at its stored index before it connects, so it is already
                // attached to its container.
                view.container.addView(
                    view,
                    view.index
                )
                view.connect(
                    action as () -> Any?,
                    type as ConnectionType,
                    label as String,
                    picker as Direction
                )
                return ComposableHolder(
                    6,
                    view
                )
            }
            2 -> {
                val scope = input as NodeDrawScope
                scope.drawContent()
                val alpha = (connection as CursorNode).cursorAlpha.value()
                // A fully transparent cursor draws nothing beyond the content itself.
                if (alpha != 0.0f) {
                    val mapping = action as OffsetMap
                    val selection = (label as TextValue).selection
                    // Takes the upper 32 bits of the packed selection, for example (5L shl 32) or
                    // 8 gives 5, then maps it through the offset mapping.
                    val offset = mapping.toTransformed((selection shr 32).toInt())
                    val layout = (type as TextState).layoutResult()
                    val rect: Bounds = if (layout != null) {
                        layout.value.cursorRect(offset)
                    } else {
                        // With no layout yet, an empty rectangle at the origin is used.
                        Bounds(0.0f, 0.0f, 0.0f, 0.0f)
                    }
                    val width = scope.toPx(CursorDefaults.thickness)
                    // After the clamping below, center holds the line's x: max(half width,
                    // min(left + half width, canvas width − half width)). With width 2 and canvas
                    // 100, left 99.5 gives 99, and left −3 gives 1.
                    var center = width / 2
                    var x = rect.left + center
                    val maxX = Sizes.width(scope.canvas.size()) - center
                    // Keep the cursor line fully inside the drawing area.
                    if (x > maxX) {
                        x = maxX
                    }
                    if (!(x < center)) {
                        center = x
                    }
                    val start = Offsets.of(center, rect.top)
                    val end = Offsets.of(center, rect.bottom)
                    // Draws a vertical line at that x from the rectangle's top to its bottom,
                    // using the cursor thickness and current alpha.
                    LineDrawing.drawLine(scope, picker as StrokeBrush, start, end, width, alpha, 432)
                }
                return Unit
            }
            3 -> {
                val fieldState = input as FieldState
                val value = connection as TextValue
                val node = (action as FieldHolder).node
                val options = label as InputOptions
                val actions = type as KeyActions
                val onValueChange = picker as (Any?) -> Any?
                fieldState.textValue = value
                fieldState.inputOptions = options
                fieldState.keyActions = actions
                fieldState.onValueChange = onValueChange
                // With no node, both states and the keyboard become null.
                fieldState.primaryState = node?.primaryState
                fieldState.secondaryState = node?.secondaryState
                fieldState.keyboard = if (node != null) {
                    NodeLocals.currentValue(node, PlatformLocals.keyboard) as KeyboardControl?
                } else {
                    null
                }
                return Unit
            }
            else -> {
                val entry = input as BackStackEntry
                val lastIndex = label as Ref.IntRef
                (connection as Ref.BooleanRef).element = true
                val entries = action as ArrayList<*>
                val index = entries.indexOf(entry)
                val restored: List<*>
                if (index != -1) {
                    val start = lastIndex.element
                    val end = index + 1
                    // Takes the entries from the previous stop up to and including this entry. For
                    // example, lastIndex 0 and the entry at index 2 give entries 0 to 2, and
                    // lastIndex becomes 3.
                    restored = entries.subList(start, end)
                    lastIndex.element = end
                } else {
                    // An entry not in the list gets no earlier entries, and lastIndex is left
                    // unchanged.
                    restored = emptyList<Any?>()
                }
                (type as NavigationHost).addEntry(entry.destination, picker as Bundle?, entry, restored)
                return Unit
            }
        }
    }
}
