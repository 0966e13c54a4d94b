/*
 * Keeps one of two unrelated states in the same five fields. Built from a value, it is an
 * observable: lock guards a map from observer to wrapper and a copy-on-write set of those
 * wrappers, and each wrapper is given the one AtomicReference holding the value. Built from a
 * target, a tree and two item arrays, it compares old and new items at positions shifted by
 * offset.
 */
package app.geometry.path

import diff.DiffRule
import diff.DiffRules
import diff.DiffTarget
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import lists.ItemArray
import nodes.Node
import nodes.NodeTree

/**
 * Holds either an observable value with its registered observers, or two item arrays
 * compared from [offset] on; the constructor used decides which.
 */
class ListenerRegistry : ObservableValue {
    @JvmField
    val wrappers: Any?

    @JvmField
    var lock: Any?

    @JvmField
    var offset: Int

    @JvmField
    var current: Any?

    @JvmField
    var mapping: Any?

    @JvmField
    var enabled: Boolean

    /**
     * Observable form: offset and enabled keep defaults, and current holds the AtomicReference
     * that addObserver passes to every wrapper it creates.
     */
    constructor(value: Any?) {
        lock = Any()
        offset = 0
        enabled = false
        mapping = HashMap<Any?, Any?>()
        wrappers = CopyOnWriteArraySet<Any?>()
        current = AtomicReference(value)
    }

    /**
     * Clears the wrapper's active flag before dropping it from the set; an observer that was never
     * added leaves both collections unchanged.
     */
    override fun removeObserver(observer: ValueObserver) {
        synchronized(lock!!) {
            val wrapper = (mapping as HashMap<Any?, Any?>).remove(observer) as ObserverWrapper?
            if (wrapper != null) {
                wrapper.active.set(false)
                (wrappers as CopyOnWriteArraySet<Any?>).remove(wrapper)
            }
        }
    }

    /**
     * Both positions are shifted by offset: with offset 2, oldPosition 0 and newPosition 1 read
     * old element 2 and new element 3.
     */
    fun isSameItem(oldPosition: Int, newPosition: Int): Boolean {
        val oldItems = current as ItemArray
        val start = offset
        val oldItem = oldItems.elements[oldPosition + start] as Node?
        val newItem = (mapping as ItemArray).elements[start + newPosition] as Node?
        val defaultRule: DiffRule = DiffRules.DEFAULT
        // Equal items count as the same; otherwise only the runtime classes are compared, so two
        // different items of one class also match.
        return oldItem == newItem || oldItem!!.javaClass == newItem!!.javaClass
    }

    override fun addObserver(executor: Executor, observer: ValueObserver) {
        val wrapper = synchronized(lock!!) {
            // Replace any earlier registration of the same observer.
            val previous = (mapping as HashMap<Any?, Any?>).remove(observer) as ObserverWrapper?
            if (previous != null) {
                previous.active.set(false)
                (wrappers as CopyOnWriteArraySet<Any?>).remove(previous)
            }
            val created = ObserverWrapper(current as AtomicReference<Any?>, executor, observer)
            (mapping as HashMap<Any?, Any?>).put(observer, created)
            (wrappers as CopyOnWriteArraySet<Any?>).add(created)
            created
        }
        // Runs after the synchronized block, so the new wrapper's first dispatch happens without
        // holding lock.
        wrapper.dispatch(0)
    }

    /**
     * Diff form: the fields take other roles, with wrappers holding the target, lock the tree,
     * current the old items and mapping the new items.
     */
    constructor(
        target: DiffTarget,
        tree: NodeTree,
        offset: Int,
        oldItems: ItemArray,
        newItems: ItemArray,
        enabled: Boolean
    ) {
        wrappers = target
        lock = tree
        this.offset = offset
        current = oldItems
        mapping = newItems
        this.enabled = enabled
    }
}
