/*
 * Keeps the theme and language choices in a private preferences file and falls back to defaults
 * when nothing usable is stored. Setting the language also passes the code to LocaleSetter.
 */
package app.auth

import android.content.Context
import locale.LocaleSetter

class AppearancePrefs(context: Context) {
    val prefs = context.getSharedPreferences("autora_appearance", Context.MODE_PRIVATE)

    /**
     * A missing, blank or unknown stored name gives PinEvent.Light, because runCatching turns the
     * failure of valueOf into null.
     */
    fun getTheme(): PinEvent =
        prefs.getString("theme", null)
            ?.takeIf(String::isNotBlank)
            ?.let { saved -> runCatching { PinEvent.valueOf(saved) }.getOrNull() }
            ?: PinEvent.Light

    val store: () -> Unit = {}

    /**
     * Only "ar" or "en" are accepted, and anything else reads as "ar".
     */
    fun getLanguage(): String =
        prefs.getString("lang", null).takeIf { saved -> saved == "ar" || saved == "en" } ?: "ar"

    // The same settings under the names the screens use.

    fun currentTheme(): PinEvent = getTheme()

    fun appearance(): PinEvent = getTheme()

    fun language(): String = getLanguage()

    /** Setting it stores the choice and applies it to the app. */
    var language: String
        @JvmName("languageSetting") get() = getLanguage()
        set(value) {
            prefs.edit().putString("lang", value).apply()
            onLanguageChanged(value)
        }

    fun onLanguageChanged(code: String) = LocaleSetter.setLanguage(code)
}
