/*
 * Adds read-only extension names over two form states' fields.
 */
package app.auth

// The form fields under the names the screens read.

val PinSetupState.pin: String get() = digits

val PinSetupState.biometricEnabled: Boolean get() = useBiometric

val ResetState.retryAfter: Long get() = retryAfterSeconds
