package app.auth

import app.ui.ResetAction
import app.scan2.cf
import p.p_2

class BiometricCallback(
    private val onError: ResetAction,
    private val onFailed: ResetAction
) : cf() {
    /**
     * Only c reaches onError; a and b both report onFailed.
     */
    override fun c(result: p_2) = onError()
    override fun a(sequence: CharSequence) = onFailed()
    override fun b() = onFailed()
}
