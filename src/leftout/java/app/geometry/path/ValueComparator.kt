/*
 * Implements one `Comparator` whose rule is picked by `kind` when it is built, and every branch
 * casts both arguments to the type it expects. Kinds 0 and 6 onward compare a stored key or
 * position. Kinds 1 and 2 order UI and semantic nodes, while kinds 3 to 5 compare span lengths,
 * byte arrays and image areas.
 */
package app.geometry.path

import android.util.Size
import app.ordering.OrderedEntry
import app.ranges.IntSpan
import app.semantics.SemanticKeys
import app.semantics.SemanticNode
import app.ui.node.UiNode
import java.util.Comparator

/**
 * A [Comparator] whose ordering is selected by [kind].
 */
class ValueComparator(val kind: Int) : Comparator<Any?> {

    /**
     * A negative result puts `o1` first. Mixing argument types, or using a kind whose expected
     * type is not passed, fails at the cast.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            0 -> {
                val first = o1 as KeyedEntry
                val second = o2 as KeyedEntry
                return first.key.compareTo(second.key)
            }
            // The lower z-index comes first, and equal z-index falls back to placement order.
            1 -> {
                val first = o1 as UiNode
                val second = o2 as UiNode
                val zIndex = first.layout.delegate.zIndex
                val zIndex1 = second.layout.delegate.zIndex
                return if (zIndex == zIndex1) first.placeOrder().compareTo(second.placeOrder()) else zIndex.compareTo(zIndex1)
            }
            // A node without an ORDER value is treated as 0.0, so it sorts before any node with a
            // positive order.
            2 -> {
                val first = o1 as SemanticNode
                val second = o2 as SemanticNode
                val fallback: Any = 0.0f
                val key = SemanticKeys.ORDER
                val value = first.config.values.get(key)
                val floatValue = ((value ?: fallback) as Number).toFloat()
                val value1 = second.config.values.get(key)
                return floatValue.compareTo(((value1 ?: fallback) as Number).toFloat())
            }
            // Orders spans by length, `end - start`. Example: [2,5] against [1,3] gives 3 - 2 = 1,
            // so the longer span comes after.
            3 -> {
                val first = o1 as IntSpan
                val second = o2 as IntSpan
                return (first.end as Number).toInt() - (first.start as Number).toInt() -
                    ((second.end as Number).toInt() - (second.start as Number).toInt())
            }
            // The shorter array always comes first. Equal lengths compare the first differing byte
            // as a signed value, so [1,2] against [1,5] gives -3, and -1 sorts before 1.
            4 -> {
                val bytes = o1 as ByteArray
                val bytes1 = o2 as ByteArray
                if (bytes.size == bytes1.size) {
                    for (i in bytes.indices) {
                        val b = bytes[i]
                        val b1 = bytes1[i]
                        if (b != b1) {
                            return b - b1
                        }
                    }
                    return 0
                }
                return bytes.size - bytes1.size
            }
            // The areas are multiplied as `Long`, because 50000×50000 would overflow `Int`.
            // `signum` then shrinks the difference to -1, 0 or 1.
            5 -> {
                val size = o1 as Size
                val size1 = o2 as Size
                return java.lang.Long.signum(
                    size.width.toLong() * size.height - size1.width.toLong() * size1.height
                )
            }
            else -> {
                val first = o1 as OrderedEntry
                val second = o2 as OrderedEntry
                return first.position.compareTo(second.position)
            }
        }
    }
}
