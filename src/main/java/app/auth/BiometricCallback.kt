package app.auth

import androidx.biometric.BiometricPrompt
import app.ui.ResetAction

class BiometricCallback(
    private val onError: ResetAction,
    private val onFailed: ResetAction
) : BiometricPrompt.AuthenticationCallback() {
    /**
     * Only a pass reaches onError; an error and a failed try both report onFailed.
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) { onError() }
    override fun onAuthenticationError(errorCode: Int, sequence: CharSequence) { onFailed() }
    override fun onAuthenticationFailed() { onFailed() }
}
