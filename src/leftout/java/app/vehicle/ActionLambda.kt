/*
 * Supplies composable content as a three-argument function whose kind field selects what is drawn:
 * kind 0 draws a retry button tagged "customers-retry" with the retry label, and any other kind
 * draws back navigation. Both branches pass the same onRetry callback and always return Unit.
 */
package app.vehicle

import app.auth.screens.backNavigation
import app.ui.theme.MinButtonSize

class ActionLambda(
    val kind: Int,
    val onRetry: () -> Unit,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                // Retry button shown as a list item
                val composer = composerArg as t1.o_2
                val changed = (changedArg as Number).toInt()
                // The masked bits equal 16 only when bit 0 of changed is clear and bit 4 is set;
                // together with composer.x() returning true, this calls composer.L() in place of
                // drawing anything.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val modifier = androidx.compose.foundation.layout.c_2.e(
                        androidx.compose.ui.platform.a_2.a(f2.n_2.a, "customers-retry"),
                        MinButtonSize,
                        0.0f, 2,
                    )
                    // 805306368 and 508 are passed through to p1.g3.f unchanged, with onRetry as
                    // the first argument.
                    p1.g3.f(
                        onRetry, modifier, false, null, null, null,
                        CustomersSingletons.retryLabel,
                        composer, 805306368, 508,
                    )
                }
                return Unit
            }
            else -> {
                // Navigation content of a top app bar
                val composer = composerArg as t1.o_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    backNavigation(onRetry, composer, 0)
                }
                return Unit
            }
        }
    }
}
