/*
 * Takes inner content, a composer and a flags integer, settles the flags, and then either calls
 * composer.L or forwards the captured text-field settings and the inner content to a4_2.a_3.b.
 */
package app.ui3

import kotlin.jvm.internal.Lambda
import app.ui3.a4_2
import app.ui3.x3_2

class ContentLambda(
    val text: String,
    val enabled: Boolean,
    val singleLine: Boolean,
    val transformation: t3.g0_2,
    val interactionSource: a1.l_2,
    val label: x8.e_2,
    val shape: m2.r0_2,
    val colors: x3_2
) : Lambda<Any?>(3), x8.f {
    override fun a(obj: Any?, obj2: Any?, obj3: Any?): Any? {
        val innerContent = obj as x8.e_2
        val composer = obj2 as t1.o_2
        var flags = (obj3 as Number).toInt()
        // If both bits of 6 are clear, adds 4 when composer.h(innerContent) is true, or 2
        // otherwise.
        if ((flags and 6) == 0) {
            flags = flags or (if (composer.h(innerContent)) 4 else 2)
        }
        // This skips only when bits 2 and 16 are set, bit 1 is clear and x() is true; flags 18
        // qualifies, while flags 19 or 20 does not.
        if ((flags and 0x13) == 18 && composer.x()) {
            composer.L()
        } else {
            // Flags 4 become 32 here, and flags 6 become 48.
            a4_2.a_3.b(text, innerContent, enabled, singleLine, transformation, interactionSource, label, shape, colors, null, null, composer, (flags shl 3) and 0x70)
        }
        return j8.p_2.a
    }
}
