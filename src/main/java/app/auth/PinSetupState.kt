package app.auth

/**
 * Defaults describe an empty, idle form; once saved is set, no more digits are accepted.
 */
data class PinSetupState(
    val digits: String = "",
    val busy: Boolean = false,
    val error: PinError? = null,
    val saved: Boolean = false,
    val useBiometric: Boolean = false,
    /** Whether the digits are shown in clear; the eye button flips it. */
    val pinVisible: Boolean = false,
) {
    /** The PIN is set: the setup screen's route leaves on it. */
    val done: Boolean get() = saved
}
