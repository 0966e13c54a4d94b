package app.actions

/** The activity the PIN screen's biometric prompt is shown over (none outside an activity). */
typealias Actions = androidx.fragment.app.FragmentActivity?
