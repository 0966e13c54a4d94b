/*
 * Writes to an m2.o0_2: kind 0 calls b with 1.0 if finished, or with valueSource's float
 * otherwise. Other kinds call e with true only when not finished and valueSource yields true, and
 * valueSource is not read once finished.
 */
package app.ui3

import kotlin.jvm.internal.Lambda

class PropertySetterLambda(val finished: Boolean, val valueSource: x8.a_2, val kind: Int) : Lambda<Any?>(1), x8.c_2 {
    override fun invoke(obj: Any?): Any? {
        when (kind) {
            0 -> (obj as m2.o0_2).b(if (finished) 1.0f else (valueSource.invoke() as Number).toFloat())
            else -> (obj as m2.o0_2).e(!finished && valueSource.invoke() as Boolean)
        }
        return j8.p_2.a
    }
}
