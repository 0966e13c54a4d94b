/*
 * Declares three theme values and no behaviour. Renaming one changes the name that is stored.
 */
package app.auth

/**
 * The theme the user picked in settings, stored by name under "theme" in the appearance prefs.
 * The order matters: settings map the ordinal to a night mode (System, Light, Dark).
 */
enum class PinEvent {
    System,
    Light,
    Dark,
}
