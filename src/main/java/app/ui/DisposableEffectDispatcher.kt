/*
 * Acts as a function object whose behaviour is chosen by caseIndex. Case 0 is a DisposableEffect
 * body: it publishes a case-1 dispatcher in the global disposableEffectHolder and clears it on
 * dispose. Every other case signs out through SessionViewModel with SignOutGate and the Boolean
 * argument.
 */
package app.ui

import androidx.compose.runtime.DisposableEffectScope
import app.auth.SessionViewModel
import app.auth.SignOutGate
import app.auth.screens.disposableEffectHolder

@Suppress("UNCHECKED_CAST")
class DisposableEffectDispatcher(
    private val loginVm: SessionViewModel,
    private val clearVm: SignOutGate,
    private val caseIndex: Int
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val scope = arg as DisposableEffectScope
                // Anything that reads disposableEffectHolder can trigger sign-out only while the
                // effect is active. The onDispose below sets it back to null.
                disposableEffectHolder = DisposableEffectDispatcher(loginVm, clearVm, 1) as (Boolean) -> Unit
                return scope.onDispose {
                    disposableEffectHolder = null
                }
            }

            1 -> {
                // A non-Boolean or null argument makes this cast throw before signOut runs.
                var setting = arg as Boolean
                loginVm.signOut(clearVm, setting)
                return Unit
            }

            else -> {
                var setting = arg as Boolean
                loginVm.signOut(clearVm, setting)
                return Unit
            }
        }
    }
}
