/*
 * Composable body that takes a composer and a flags integer and, unless told to skip, emits the
 * captured content in a layout chosen by kind. Kinds 0 and 1 build a horizontally aligned modifier
 * chain, with kind 1 adding a weight of 1.0. Kind 2 calls the content bare, and any other kind
 * uses a base tagged "Container". Each wrapping branch makes the same ordered composer calls: U,
 * then l or d0, then the R writes with the hash step, then the content, then p(true).
 */
package app.ui3

import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import kotlin.jvm.internal.Lambda
import app.ui3.j_2

class LayoutLambda(val content: x8.e_2, val kind: Int) : Lambda<Any?>(2), x8.e_2 {
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as t1.o_2
        // Skipping needs the low two flag bits to equal 2 and composer.x() to be true: flags 2 can
        // skip, but flags 3 or 0 never do. A skipping branch only calls L.
        val skip = ((obj2 as Number).toInt() and 3) == 2 && composer.x()
        when (kind) {
            0 -> {
                if (skip) {
                    composer.L()
                } else {
                    // Combines f2.n_2.a with j_2.f through b_2.d, then appends a
                    // HorizontalAlignElement with f2.b_2.V via c.
                    val padded = androidx.compose.foundation.layout.b_2.d(f2.n_2.a, j_2.f)
                    val alignment = f2.b_2.V
                    val aligned = padded.c(HorizontalAlignElement(alignment))
                    // The second argument is false here and in kind 1; the Container branch passes
                    // true.
                    val measurePolicy = b1.o_2.e(f2.b_2.J, false)
                    val hash = composer.P
                    val locals = composer.m()
                    val modifier = f2.a_2.c(aligned, composer)
                    val constructor = e3.i.b
                    composer.U()
                    // O decides between l with constructor e3.i.b and d0; either way, the same
                    // writes follow.
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.d0()
                    }
                    t1.d_2.R(measurePolicy, composer, e3.i.e)
                    t1.d_2.R(locals, composer, e3.i.d)
                    val setHash = e3.i.f
                    // The hash setter runs on the O path, or when G() no longer matches the P read
                    // before U; otherwise it is skipped.
                    if (composer.O || composer.G() != hash) {
                        o7.u_2.v(hash, composer, hash, setHash)
                    }
                    t1.d_2.R(modifier, composer, e3.i.c)
                    content.invoke(composer, 0)
                    // p(true) pairs with the U above and comes after the content, so the content's
                    // calls fall between them.
                    composer.p(true)
                }
            }
            1 -> {
                if (skip) {
                    composer.L()
                } else {
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // This is the same chain as kind 0, except the base is
                    // LayoutWeightElement(1.0f, false) and the second b_2.d argument is j_2.g.
                    val padded = androidx.compose.foundation.layout.b_2.d(LayoutWeightElement(1.0f, false), j_2.g)
                    val alignment = f2.b_2.V
                    val aligned = padded.c(HorizontalAlignElement(alignment))
                    val measurePolicy = b1.o_2.e(f2.b_2.J, false)
                    val hash = composer.P
                    val locals = composer.m()
                    val modifier = f2.a_2.c(aligned, composer)
                    val constructor = e3.i.b
                    composer.U()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.d0()
                    }
                    t1.d_2.R(measurePolicy, composer, e3.i.e)
                    t1.d_2.R(locals, composer, e3.i.d)
                    val setHash = e3.i.f
                    if (composer.O || composer.G() != hash) {
                        o7.u_2.v(hash, composer, hash, setHash)
                    }
                    t1.d_2.R(modifier, composer, e3.i.c)
                    content.invoke(composer, 0)
                    composer.p(true)
                }
            }
            2 -> {
                if (skip) {
                    composer.L()
                } else {
                    // There is no wrapper and there are no group calls; the content is invoked
                    // with flags 0.
                    content.invoke(composer, 0)
                }
            }
            else -> {
                if (skip) {
                    composer.L()
                } else {
                    // The plain f2.n_2.a base gets the "Container" tag through a_2.c, with no
                    // alignment element.
                    val container = androidx.compose.ui.layout.a_2.c(f2.n_2.a, "Container")
                    val measurePolicy = b1.o_2.e(f2.b_2.J, true)
                    val hash = composer.P
                    val locals = composer.m()
                    val modifier = f2.a_2.c(container, composer)
                    val constructor = e3.i.b
                    composer.U()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.d0()
                    }
                    t1.d_2.R(measurePolicy, composer, e3.i.e)
                    t1.d_2.R(locals, composer, e3.i.d)
                    val setHash = e3.i.f
                    if (composer.O || composer.G() != hash) {
                        o7.u_2.v(hash, composer, hash, setHash)
                    }
                    t1.d_2.R(modifier, composer, e3.i.c)
                    content.invoke(composer, 0)
                    composer.p(true)
                }
            }
        }
        return j8.p_2.a
    }
}
