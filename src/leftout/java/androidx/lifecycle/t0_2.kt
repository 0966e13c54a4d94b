/*
 * Links a s0_2 to a lifecycle and a StateRegistry. e throws if already attached, otherwise sets L,
 * adds itself to the lifecycle and registers K.e under J. ON_DESTROY clears L and passes itself to
 * source.h().f.
 */
package androidx.lifecycle

import registry.StateRegistry
import java.io.Closeable

class t0_2(
    @JvmField val J: String,
    @JvmField val K: s0_2,
) : t_2, Closeable {
    @JvmField
    var L: Boolean = false

    override fun c(source: v_2, event: o_2) {
        if (event == o_2.ON_DESTROY) {
            L = false
            source.h().f(this)
        }
    }

    override fun close() {}

    fun e(lifecycle: x, registry: StateRegistry) {
        if (L) throw IllegalStateException("Already attached to lifecycleOwner")
        L = true
        lifecycle.a(this)
        registry.register(J, K.e)
    }
}
