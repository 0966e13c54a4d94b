/*
 * Produces label content chosen by kind: kinds 0 and 2 use R.string.auth_lock_save and kind 1 uses
 * R.string.reset_submit, with the companion holding one shared instance per kind. Every branch
 * casts p2 to the composer and p3 to the change flags, then either takes the skip path or passes
 * ub.a's result for the string resource to i4_2.b.
 */
package app.passwordreset

import net.mivalin.elmbridge.R
import app.scan2.ub
import app.ui3.i4_2

class ButtonLabelContent(
	val kind: Int
): x8.f {

	override fun a(
		p1: Any?,
		p2: Any?,
		p3: Any?
	): Any? {
		when (kind) {
			0 -> {
				val composer = p2 as t1.o_2
				val changed = (p3 as Number).toInt()
				// Nothing changed and the composer may skip: jump over the group.
				if ((changed and 0x11) == 16 && composer.x()) {
					composer.L()
				} else {
					i4_2.b(ub.a(R.string.auth_lock_save, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0,
						0, null, composer, 0, 0, 131070)
				}
				return Unit
			}
			1 -> {
				val composer = p2 as t1.o_2
				val changed = (p3 as Number).toInt()
				// Example: changed 0x12 masks to 0x10 = 16, so the skip path is taken if
				// composer.x() is true; 0x13 masks to 0x11 and always goes on to i4_2.b.
				if ((changed and 0x11) == 16 && composer.x()) {
					composer.L()
				} else {
					i4_2.b(ub.a(R.string.reset_submit, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
						null, composer, 0, 0, 131070)
				}
				return Unit
			}
			else -> {
				val composer = p2 as t1.o_2
				val changed = (p3 as Number).toInt()
				if ((changed and 0x11) == 16 && composer.x()) {
					composer.L()
				} else {
					i4_2.b(ub.a(R.string.auth_lock_save, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0,
						0, null, composer, 0, 0, 131070)
				}
				return Unit
			}
		}
	}

	companion object {
		@JvmField
		val saveButton = ButtonLabelContent(0)

		@JvmField
		val resetButton = ButtonLabelContent(1)

		@JvmField
		val defaultSaveButton = ButtonLabelContent(2)
	}
}
