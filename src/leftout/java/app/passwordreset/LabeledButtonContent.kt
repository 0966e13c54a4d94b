/*
 * Produces a labelled element in the given colors: it builds a modifier from containerColor,
 * remembers a properties lambda keyed on contentColor, and passes label, the combined modifier and
 * contentColor to i4_2.b.
 */
package app.passwordreset

import app.ui3.i4_2

class LabeledButtonContent(
	val containerColor: Long,
	val contentColor: Long,
	val label: String
): x8.f {

	override fun a(
		p1: Any?,
		p2: Any?,
		p3: Any?
	): Any? {
		val composer = p2 as t1.o_2
		val changed = (p3 as Number).toInt()
		// Nothing changed and the composer may skip: jump over the group.
		if ((changed and 0x11) == 16 && composer.x()) {
			composer.L()
		} else {
			val modifier = da.c_2.c(f2.n_2.a, containerColor)
			composer.Q(5004770)
			val key = contentColor
			val keyChanged = composer.e(key)
			var remembered = composer.G()
			// The lambda from androidx.room.support.c_2 is rebuilt and stored only when
			// contentColor changed or composer.G() returned t1.l_2.a; otherwise the stored lambda
			// is reused.
			if (keyChanged || remembered === t1.l_2.a) {
				remembered = androidx.room.support.c_2(14, key)
				composer.a0(remembered)
			}
			@Suppress("UNCHECKED_CAST")
			val properties = remembered as (Any?) -> Unit
			composer.p(false)
			val semanticsModifier = l3.k_2.a(modifier, false, properties)
			i4_2.b(label, semanticsModifier, contentColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131064)
		}
		return Unit
	}
}
