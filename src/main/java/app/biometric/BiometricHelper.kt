/*
 * Runs the system prompt for strong biometrics and passes its outcome to a BiometricCallback built
 * around two ResetAction objects on the session view model. Each authenticate call builds a fresh
 * callback and prompt, so no prompt state outlives one call.
 */
package app.biometric

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.auth.BiometricCallback
import app.auth.SessionViewModel
import app.ui.ResetAction
import net.mivalin.elmbridge.R

/** The biometric unlock of the PIN screen. [kind] is the number the auth flow builds it with. */
class BiometricHelper(val kind: Int) {
    /**
     * Shows the strong-biometric prompt; a pass restores the stored session. The PIN screen offers
     * it only when strong biometrics are usable; without an activity nothing is shown or unlocked.
     */
    fun authenticate(activity: FragmentActivity?, session: SessionViewModel) {
        if (activity == null) return
        // Both actions work on the same session and differ only in their second argument.
        // BiometricCallback decides which one runs.
        val callback = BiometricCallback(ResetAction(session, 0), ResetAction(session, 1))
        // The main executor delivers the callbacks, and with them the session changes, on the main
        // thread.
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
        // The prompt needs a negative button when device credentials are not allowed.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_title))
            .setNegativeButtonText(activity.getString(R.string.biometric_cancel))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
        // Returns at once; the outcome arrives later through the callback.
        prompt.authenticate(info)
    }
}
