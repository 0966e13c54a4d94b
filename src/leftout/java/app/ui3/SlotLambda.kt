/*
 * One-argument lambda whose kind picks an action on an l3.i. Kinds 0 and 2 call l3.s_2.e with 0,
 * and kinds 1, 3, 4 and 5 do nothing. Any other kind calls l3.q_2.l.a with true, and every kind
 * returns j8.p_2.a.
 */
package app.ui3

import kotlin.jvm.internal.Lambda

class SlotLambda(arity: Int, val kind: Int) : Lambda<Any?>(arity), x8.c_2 {
    override fun invoke(obj: Any?): Any? {
        val unit = j8.p_2.a
        when (kind) {
            0 -> l3.s_2.e(obj as l3.i, 0)
            1 -> {}
            2 -> l3.s_2.e(obj as l3.i, 0)
            3 -> {}
            4 -> {}
            5 -> {}
            else -> l3.q_2.l.a(obj as l3.i, true)
        }
        return unit
    }

    /**
     * Seven shared instances, one for each kind from 0 through 6, each with arity 1; kinds 0 and 2
     * act alike, as do kinds 1, 3, 4 and 5.
     */
    companion object {
        @JvmField
        val ROLE_SETTER = SlotLambda(1, 0)

        @JvmField
        val NO_OP = SlotLambda(1, 1)

        @JvmField
        val SECOND_ROLE_SETTER = SlotLambda(1, 2)

        @JvmField
        val SECOND_NO_OP = SlotLambda(1, 3)

        @JvmField
        val THIRD_NO_OP = SlotLambda(1, 4)

        @JvmField
        val FOURTH_NO_OP = SlotLambda(1, 5)

        @JvmField
        val FLAG_SETTER = SlotLambda(1, 6)
    }
}
