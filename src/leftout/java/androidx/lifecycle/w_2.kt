/*
 * Forwards event to b while a holds the smaller of the old and target values, then stores target.
 */
package androidx.lifecycle

class w_2 {
    lateinit var a: p_2
    lateinit var b: t_2

    fun a(owner: v_2, event: o_2) {
        val target = event.a()
        val current = this.a
        this.a = if (target < current) target else current
        b.c(owner, event)
        this.a = target
    }
}
