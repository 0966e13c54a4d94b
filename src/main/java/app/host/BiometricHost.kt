package app.host

/** The biometric prompt runner the PIN screen is handed. */
typealias BiometricHost = app.biometric.BiometricHelper
