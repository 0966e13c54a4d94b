/*
 * Stores every argument of a g3.b call and replays it when invoked with a composer. It passes
 * changed ORed with 1 through t1.d_2.U as the flags, passes defaults unchanged, and returns
 * j8.p_2.a.
 */
package app.ui3

import kotlin.jvm.internal.Lambda
import app.ui3.a0_2
import app.ui3.g3
import app.ui3.x

class ComposeCallLambda(
    val onClick: x8.a_2,
    val modifier: f2.q_2,
    val enabled: Boolean,
    val shape: m2.r0_2,
    val colors: x,
    val elevation: a0_2,
    val border: x0.n_2,
    val contentPadding: b1.m0_2,
    val content: x8.f,
    val changed: Int,
    val defaults: Int
) : Lambda<Any?>(2), x8.e_2 {
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as t1.o_2
        val flags = t1.d_2.U(changed or 1)
        g3.b(onClick, modifier, enabled, shape, colors, elevation, border, contentPadding, content, composer, flags, defaults)
        return j8.p_2.a
    }
}
