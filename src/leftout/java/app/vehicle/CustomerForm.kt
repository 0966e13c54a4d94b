/*
 * Builds the add-customer form and renders field errors under it. addCustomerForm packs its eight
 * arguments into a dirty bitmask, then either calls composer.L() or draws a container tagged
 * "add-customer-form". That container receives NavigationIcons(3, onClose) and a CustomerFormBody
 * that holds every field callback and the current ExtraColors. Both functions finish by storing a
 * restart object in the value returned by composer.r() when that value is not null. showFieldError
 * chooses one message for a field and shows it in the error color from p1.p0_2.a, or shows
 * nothing.
 */
package app.vehicle

import app.passwordreset.CustomerFormRestart
import app.ui.theme.ExtraColors
import app.ui.theme.LocalExtraColors
import app.ui2.NavigationIcons
import net.mivalin.elmbridge.R

object CustomerForm {

    val logTag = l3.t_2("PhoneKeyboard")

    fun addCustomerForm(
        state: CustomerScreens2,
        onName: Function1<String, Unit>,
        onPhone: Function1<String, Unit>,
        onEmail: Function1<String, Unit>,
        onNotes: Function1<String, Unit>,
        onConsent: Function1<Boolean, Unit>,
        onClose: () -> Unit,
        onSave: Function1<Unit, Unit>,
        composer: t1.o_2,
        changed: Int,
    ) {
        composer.S(679584066)
        // Each argument adds one of two bits, depending on composer.h for that argument. For
        // example, state adds 4 or 2 and onSave adds 8388608 or 4194304.
        val dirty = changed or
            (if (composer.h(state)) 4 else 2) or
            (if (composer.h(onName)) 32 else 16) or
            (if (composer.h(onPhone)) 256 else 128) or
            (if (composer.h(onEmail)) 2048 else 1024) or
            (if (composer.h(onNotes)) 16384 else 8192) or
            (if (composer.h(onConsent)) 131072 else 65536) or
            (if (composer.h(onClose)) 1048576 else 524288) or
            (if (composer.h(onSave)) 8388608 else 4194304)
        // The mask keeps bit 0 and the lower bit of each argument's pair. For example, if changed
        // is 0 and every composer.h call returns false, dirty is 0x492492, and masking it gives
        // 4793490, so the form is not drawn.
        if ((dirty and 0x492493) == 4793490 && composer.x()) {
            composer.L()
        } else {
            val colors = composer.k(LocalExtraColors) as ExtraColors
            p1.n3_2.a(
                androidx.compose.ui.platform.a_2.a(f2.n_2.a, "add-customer-form"),
                b2.h_2.b(1234501118, NavigationIcons(3, onClose), composer),
                null, null, null, 0, 0L, 0L, null,
                b2.h_2.b(
                    762038611,
                    CustomerFormBody(state, onName, onPhone, onEmail, onNotes, colors, onConsent, onSave),
                    composer,
                ),
                composer, 805306422, 508,
            )
        }
        // The restart object holds the original changed value, not dirty, together with all eight
        // arguments.
        val endRestartGroup = composer.r()
        if (endRestartGroup != null) {
            endRestartGroup.d = CustomerFormRestart(
                state, onName, onPhone, onEmail, onNotes, onConsent,
                onClose, onSave, changed,
            )
        }
    }

    fun showFieldError(field: String, errors: List<*>?, composer: t1.o_2, changed: Int) {
        composer.S(967651404)
        // errors contributes 32 or 16 here. The test passes when bit 0 is clear and bits 1 and 4
        // are both set.
        if ((((if (composer.h(errors)) 32 else 16) or changed) and 0x13) == 18 && composer.x()) {
            composer.L()
        } else {
            // A null or empty list stops the function before any text is drawn. The last argument
            // to LinkPicker, 0, 1 or 2, marks which of the three exits was taken.
            if (errors == null || errors.isEmpty()) {
                val endRestartGroup = composer.r()
                if (endRestartGroup != null) {
                    endRestartGroup.d = LinkPicker(field, errors, changed, 0)
                }
                return
            }
            // Known fields get a localized message, others show the first server error
            val msg: String = when (field) {
                "name" -> o7.u_2.j(composer, -2094898636, R.string.cust_error_name, composer, false)
                "email" -> o7.u_2.j(composer, -2094896715, R.string.cust_error_email, composer, false)
                "phone" -> o7.u_2.j(composer, -2094894763, R.string.cust_error_phone, composer, false)
                else -> {
                    // By this point the list is known to be non-empty, so first() succeeds. The
                    // cast throws if that element is not a String.
                    composer.Q(-2094892653)
                    composer.p(false)
                    errors.first() as String
                }
            }
            // A blank message, such as a first server error made only of spaces, also ends the
            // function without text.
            if (msg.isBlank()) {
                val endRestartGroup = composer.r()
                if (endRestartGroup != null) {
                    endRestartGroup.d = LinkPicker(field, errors, changed, 1)
                    return
                }
                return
            }
            val errorColor = (composer.k(p1.p0_2.a) as p1.n0_2).w
            // For example, the field "email" gives the tag "error-email".
            val tag = "error-$field"
            p1.i4_2.b(
                msg,
                androidx.compose.ui.platform.a_2.a(f2.n_2.a, tag),
                errorColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                composer, 0, 0, 131064,
            )
        }
        val endRestartGroup = composer.r()
        if (endRestartGroup != null) {
            endRestartGroup.d = LinkPicker(field, errors, changed, 2)
        }
    }
}
