/*
 * Packs many unrelated zero-argument actions into one function object. invoke switches on K, casts
 * L to the type that branch needs and returns the branch's result, with Unit for branches run only
 * for their effects, and a mismatched L makes the cast throw ClassCastException. The branches
 * cover layout-pass bookkeeping, batched invalidation and change dispatch, popups, input
 * connections, focus, toggles and selection. Any K outside 0 to 28 reads L as an animated source
 * and returns its current value as a Float.
 */
package androidx.lifecycle

import android.content.Context
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import animated.AnimatedValueSource
import animation.CurveValue
import animation.TransitionState
import collection.VectorList
import constraints.ConstraintResult
import coroutines.CoroutineLauncher
import easing.Curve
import focus.FocusNode
import graphics.LayerScope
import input.InputMethodHost
import input.InputTarget
import k5.GraphInflater
import k5.NamedEntry
import k5.b0_2
import kotlin.jvm.internal.Lambda
import modifier.ModifierNode
import node.LayerNode
import node.MainPass
import node.Node
import node.NodeDelegate
import node.NodeUpdates
import node.TrackedNode
import observation.ChangeObserver
import observation.ObservedEntry
import placement.Slot
import placement.SlotOwner
import platform.CallbackHolder
import platform.ScopedView
import popup.PopupView
import restore.RestoredState
import saveable.SaveableSource
import saveable.ValueHolder
import selection.SelectableNode
import selection.SelectionNode
import status.Phase
import status.StatusHolder
import streams.Stream
import support.ContextFactory
import toggle.ToggleNode
import tracking.InvalidationTracker
import tracking.TrackedState
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Runs one of several small actions on [L], chosen by [K].
 */
class w0_2(
    @JvmField val K: Int,
    @JvmField val L: Any?,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Wraps a list-producing action as branch 14; the action must itself be a Lambda, or this cast
     * throws.
     */
    constructor(action: () -> Any?) : this(14, action as Lambda<*>)

    override fun invoke(): Any? {
        return when (K) {
            0 -> v0_2.i(L as j1_2)
            1 -> {
                val holder = L as ValueHolder
                val converter = holder.converter
                // Fails with IllegalArgumentException while the holder has no value; otherwise the
                // holder's converter receives both the holder and the value.
                val value = holder.value ?: throw IllegalArgumentException("Value should be initialized")
                converter.convert(holder, value)
            }
            2 -> {
                val state = (L as SlotOwner).state()
                val root = state.root
                val currentCount = (root.childList() as VectorList).vector.size
                // When the root's current child count differs from the recorded childCount, every
                // slot is marked invalid and, unless the root's delegate is busy, an update of the
                // root is requested; equal counts do nothing.
                if (state.childCount != currentCount) {
                    for (entry in state.slots.entries) {
                        (entry.value as Slot).invalid = true
                    }
                    if (!root.delegate.busy) {
                        Node.requestUpdate(root, false, 7)
                    }
                }
                Unit
            }
            // The result has one null entry per stream, e.g. three streams give an array of three
            // nulls.
            3 -> arrayOfNulls<ConstraintResult>((L as Array<Stream>).size)
            4 -> RestoredState(L as SaveableSource, emptyMap())
            5 -> {
                // The whole dispatch repeats while ChangeObserver.drain returns true for this
                // observer.
                do {
                    val observer = L as ChangeObserver
                    // synchronized is reentrant, so a nested call made from a callback on the same
                    // thread finds sending set and skips dispatch. The finally block resets the
                    // flag even when a callback throws.
                    synchronized(observer.entries) {
                        if (!observer.sending) {
                            observer.sending = true
                            try {
                                val entries = observer.entries
                                val count = entries.size
                                if (count > 0) {
                                    val content = entries.content
                                    var i = 0
                                    do {
                                        val entry = content[i] as ObservedEntry
                                        val changed = entry.changedValues
                                        val onChanged = entry.onChanged
                                        val elements = changed.elements
                                        val metadata = changed.metadata
                                        // Metadata is read in 64-bit words, one byte per slot. The
                                        // group loop stops after lastGroup, and nothing runs when
                                        // the metadata holds fewer than two words.
                                        val lastGroup = metadata.size - 2
                                        if (lastGroup >= 0) {
                                            var group = 0
                                            while (true) {
                                                var word = metadata[group]
                                                // Skips metadata groups without any occupied slot
                                                if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                                                    // Every group before lastGroup yields 8 slots. For
                                                    // group == lastGroup the expression gives (0).inv()
                                                    // ushr 31 = 1, so 7 slots, and the loop then breaks
                                                    // at slots != 8.
                                                    val slots = 8 - ((group - lastGroup).inv() ushr 31)
                                                    for (slot in 0 until slots) {
                                                        // Only slots whose low metadata byte is under 128
                                                        // are reported. The element for group g, slot s is
                                                        // at g * 8 + s, e.g. group 2, slot 3 reads
                                                        // elements[19].
                                                        if ((word and 0xffL) < 128L) {
                                                            onChanged.invoke(elements[(group shl 3) + slot])
                                                        }
                                                        word = word shr 8
                                                    }
                                                    if (slots != 8) {
                                                        break
                                                    }
                                                }
                                                if (group == lastGroup) {
                                                    break
                                                }
                                                group++
                                            }
                                        }
                                        // Clearing after dispatch means each recorded change is
                                        // delivered once per pass.
                                        changed.clear()
                                        i++
                                    } while (i < count)
                                }
                            } finally {
                                observer.sending = false
                            }
                        }
                    }
                } while (ChangeObserver.drain(L as ChangeObserver))
                Unit
            }
            6 -> {
                val tracker = L as InvalidationTracker
                val nodeStates = tracker.nodeStates
                val nodes = tracker.nodes
                val layoutNodeStates = tracker.layoutNodeStates
                var index = 0
                tracker.scheduled = false
                // dirtyNodes is a set, so a node collected from both queues, or several times, is
                // refreshed only once, after all collection finishes.
                val dirtyNodes = HashSet<TrackedNode>()
                val layoutNodes = tracker.layoutNodes
                val layoutCount = layoutNodes.size
                // layoutNodes and layoutNodeStates are parallel lists read at the same index. Only
                // nodes whose chain head is attached are collected, but both lists are cleared
                // regardless.
                if (layoutCount > 0) {
                    val content = layoutNodes.content
                    var i = 0
                    do {
                        val node = content[i] as Node
                        val childState = layoutNodeStates.content[i] as TrackedState
                        val head = node.chain.head as ModifierNode
                        if (head.attached) {
                            InvalidationTracker.collect(head, childState, dirtyNodes)
                        }
                    } while (++i < layoutCount)
                }
                layoutNodes.clear()
                layoutNodeStates.clear()
                val nodeCount = nodes.size
                // nodes and nodeStates are paired the same way; index is still 0 here.
                if (nodeCount > 0) {
                    val content = nodes.content
                    do {
                        val node = content[index] as TrackedNode
                        val childState = nodeStates.content[index] as TrackedState
                        if (node.attached) {
                            InvalidationTracker.collect(node, childState, dirtyNodes)
                        }
                    } while (++index < nodeCount)
                }
                nodes.clear()
                nodeStates.clear()
                for (node in dirtyNodes) {
                    node.refresh()
                }
                Unit
            }
            7 -> {
                val popup = L as PopupView
                // Yields true only when the popup's layout parent exists and is attached and its
                // content size is known; otherwise false.
                val coordinates = PopupView.layoutParent(popup)
                (if (coordinates == null || !coordinates.isAttached()) null else coordinates) != null &&
                    popup.popupContentSize != null
            }
            8 -> {
                val delegate = (L as Node).delegate
                delegate.mainPass.layoutPending = true
                val secondary = delegate.secondaryPass
                if (secondary != null) {
                    secondary.layoutPending = true
                }
                Unit
            }
            9 -> {
                val pass = L as MainPass
                val delegate = pass.delegate
                val parent = delegate.node
                // Placement runs in four sweeps over the parent's children: reset ordering, clear
                // alignment usage, run the placement block, then compare and record.
                var index = 0
                delegate.nextChildIndex = 0
                val children = delegate.node.children()
                val childCount = children.size
                if (childCount > 0) {
                    val content = children.content
                    var i = 0
                    do {
                        val childPass = (content[i] as Node).delegate.mainPass
                        // Each child's order is saved in previousOrder, then order is reset to
                        // Int.MAX_VALUE and placed to false before placement. A usage of 2 becomes
                        // 3, and other usages stay.
                        childPass.previousOrder = childPass.order
                        childPass.order = Int.MAX_VALUE
                        childPass.placed = false
                        if (childPass.usage == 2) {
                            childPass.usage = 3
                        }
                    } while (++i < childCount)
                }
                val resetChildren = parent.children()
                val resetCount = resetChildren.size
                if (resetCount > 0) {
                    val content = resetChildren.content
                    var i = 0
                    do {
                        (content[i] as Node).delegate.mainPass.alignment.used = false
                    } while (++i < resetCount)
                }
                pass.outerNode().scope().execute()
                val placedChildren = parent.children()
                val placedCount = placedChildren.size
                if (placedCount > 0) {
                    val content = placedChildren.content
                    var i = 0
                    do {
                        val child = content[i] as Node
                        // Any difference between previousOrder and placeOrder() dirties the
                        // parent's layout and measurement. A child whose placeOrder() is
                        // Int.MAX_VALUE is also marked detached.
                        if (child.delegate.mainPass.previousOrder != child.placeOrder()) {
                            parent.markLayoutDirty()
                            parent.markMeasureDirty()
                            if (child.placeOrder() == Int.MAX_VALUE) {
                                child.delegate.mainPass.markDetached()
                            }
                        }
                    } while (++i < placedCount)
                }
                val updatedChildren = parent.children()
                val updatedCount = updatedChildren.size
                if (updatedCount > 0) {
                    val content = updatedChildren.content
                    do {
                        val alignment = (content[index] as Node).delegate.mainPass.alignment
                        // Copies this pass's used flag into previouslyUsed; the second sweep had
                        // cleared used before placement ran.
                        alignment.previouslyUsed = alignment.used
                    } while (++index < updatedCount)
                }
                Unit
            }
            10 -> {
                val delegate = L as NodeDelegate
                delegate.owner().dispatch(delegate.pending)
                Unit
            }
            11 -> {
                (L as LayerNode).wrapped?.invalidateLayer()
                Unit
            }
            12 -> {
                @Suppress("UNCHECKED_CAST")
                val block = L as (LayerScope) -> Unit
                val scope = LayerNode.sharedScope
                // The block fills a single shared scope. The outline is then rebuilt from the
                // shape, size, layout direction and density the scope holds after the block runs.
                block.invoke(scope)
                scope.outline = scope.shape.createOutline(scope.size, scope.layoutDirection, scope.density)
                Unit
            }
            13 -> L as List<*>
            14 -> {
                // Only SSLPeerUnverifiedException becomes an empty list. Other exceptions
                // propagate, and a non-List result throws ClassCastException.
                val list: List<*> = try {
                    (L as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
                list
            }
            15 -> {
                val toggle = L as ToggleNode
                // This does not change value itself; it passes the negated value to onValueChange,
                // e.g. value true sends false.
                toggle.onValueChange.invoke(!toggle.value)
                Unit
            }
            16 -> {
                CoroutineLauncher.cancel((L as ScopedView).scope, null)
                Unit
            }
            17 -> {
                (L as CallbackHolder).callback = null
                Unit
            }
            18 -> {
                (L as StatusHolder).state.value = Phase.IDLE
                Unit
            }
            19 -> (L as TransitionState).current()
            20 -> CurveValue(L as Curve, 0.0f)
            21 -> (L as InputMethodHost).view.context.getSystemService("input_method") as InputMethodManager
            // Passing false creates the connection as a non-full editor.
            22 -> BaseInputConnection((L as InputTarget).view, false)
            23 -> {
                val node = L as FocusNode
                // Always returns true after clearing the pending request and invalidating the
                // node's draw, measurement and semantics.
                node.pendingRequest = null
                NodeUpdates.invalidateDraw(node)
                NodeUpdates.invalidateMeasurement(node)
                NodeUpdates.invalidateSemantics(node)
                true
            }
            24 -> {
                L as b0_2
                GraphInflater()
            }
            25 -> NamedEntry(L as String)
            26 -> ContextFactory.create(L as Context)
            27 -> {
                val selected = (L as SelectableNode).selected
                // Flips the stored flag in place; the value must be a Boolean or the cast throws.
                selected.value = !(selected.value as Boolean)
                Unit
            }
            28 -> {
                NodeUpdates.invalidateSemantics(L as SelectionNode)
                Unit
            }
            else -> ((L as AnimatedValueSource).animation.current() as Number).toFloat()
        }
    }
}
