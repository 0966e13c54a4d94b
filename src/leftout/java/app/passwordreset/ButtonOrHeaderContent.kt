/*
 * Produces content chosen by kind from owner. Kind 0 reads owner as LoginState and passes
 * R.string.auth_signing_in while signingIn is true, else R.string.sign_in, through ub.a to i4_2.b.
 * Any other kind passes the CustomerGroup title to groupHeader.
 */
package app.passwordreset

import app.auth.LoginState
import app.auth.screens.groupHeader
import app.vehicle.CustomerGroup
import net.mivalin.elmbridge.R
import app.scan2.ub
import app.ui3.i4_2

class ButtonOrHeaderContent(
	val kind: Int,
	val owner: Any?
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
					// owner must match the kind's type; a mismatch throws ClassCastException, but
					// only when the skip path is not taken.
					val lock = owner as LoginState
					i4_2.b(ub.a(if (lock.signingIn) R.string.auth_signing_in else R.string.sign_in, composer), null, 0L, 0L, null,
						null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
				}
				return Unit
			}
			else -> {
				val composer = p2 as t1.o_2
				val changed = (p3 as Number).toInt()
				if ((changed and 0x11) == 16 && composer.x()) {
					composer.L()
				} else {
					groupHeader((owner as CustomerGroup).title, composer, 0)
				}
				return Unit
			}
		}
	}
}
