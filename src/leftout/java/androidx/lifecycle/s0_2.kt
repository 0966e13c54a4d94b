/*
 * Keeps keyed values for saving into a Bundle. Plain values sit in a, b maps keys to providers
 * that are read at save time, and c and d hold per-key g0_2 and ValueStream objects. Every write
 * goes through b, and the companion a pulls each provider's value through that write before
 * flattening a.
 */
package androidx.lifecycle

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import android.util.SparseArray
import state.StateProvider
import streams.ValueStream
import support.Bundles
import java.io.Serializable

class s0_2() {
    @JvmField
    val a = LinkedHashMap<String, Any?>()

    @JvmField
    val b = LinkedHashMap<String, StateProvider>()

    @JvmField
    val c = LinkedHashMap<String, Any?>()

    @JvmField
    val d = LinkedHashMap<String, Any?>()

    @JvmField
    val e: StateProvider = r0_2(0, this)

    constructor(map: HashMap<String, Any?>) : this() {
        a.putAll(map)
    }

    /**
     * A non-null value whose class matches none of f makes requireNotNull throw
     * IllegalArgumentException before anything is stored, while null is always accepted. When c
     * holds a g0_2 for the key, the value goes only to it and a is left unchanged.
     */
    fun b(key: String, value: Any?) {
        if (value != null) {
            requireNotNull(f.find { cls -> cls.isInstance(value) }) {
                "Can't put value with type ${value::class.java} into saved state"
            }
        }
        val liveData = c[key]
        @Suppress("UNCHECKED_CAST")
        val mutableLiveData = if (liveData is g0_2<*>) liveData as g0_2<Any?> else null
        if (mutableLiveData != null) {
            mutableLiveData.setValue(value)
        } else {
            a[key] = value
        }
        // A stream registered for the key receives the value in either case.
        val flow = d[key] ?: return
        @Suppress("UNCHECKED_CAST")
        (flow as ValueStream<Any?>).update(value)
    }

    companion object {
        /**
         * These are the types b accepts. Matching uses isInstance, so subclasses and implementers,
         * such as any Serializable, also pass.
         */
        @JvmField
        val f = arrayOf<Class<*>>(
            Boolean::class.java,
            BooleanArray::class.java,
            Double::class.java,
            DoubleArray::class.java,
            Int::class.java,
            IntArray::class.java,
            Long::class.java,
            LongArray::class.java,
            String::class.java,
            Array<String>::class.java,
            Binder::class.java,
            Bundle::class.java,
            Byte::class.java,
            ByteArray::class.java,
            Char::class.java,
            CharArray::class.java,
            CharSequence::class.java,
            Array<CharSequence>::class.java,
            ArrayList::class.java,
            Float::class.java,
            FloatArray::class.java,
            Parcelable::class.java,
            Array<Parcelable>::class.java,
            Serializable::class.java,
            Short::class.java,
            ShortArray::class.java,
            SparseArray::class.java,
            Size::class.java,
            SizeF::class.java
        )

        @JvmStatic
        fun a(store: s0_2): Bundle {
            val regular = store.a
            // Iterates a copy of the providers and writes each provider's fresh value through b
            // before the snapshot is taken.
            for ((key, provider) in store.b.toMap()) {
                store.b(key, provider.provide())
            }
            val keySet = regular.keys
            val keys = ArrayList<String>(keySet.size)
            val values = ArrayList<Any?>(keys.size)
            // Keys and values share indices in a's insertion order, e.g. a = {x=1, y="s"} gives
            // keys [x, y] and values [1, "s"].
            for (key in keySet) {
                keys.add(key)
                values.add(regular[key])
            }
            return Bundles.of("keys" to keys, "values" to values)
        }
    }
}
