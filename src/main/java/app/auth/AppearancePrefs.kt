package app.auth

import android.content.Context

class AppearancePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("autora_appearance", Context.MODE_PRIVATE)

    /**
     * A missing, blank or unrecognised saved name falls back to Light instead of throwing.
     */
    fun getTheme(): PinEvent =
        prefs.getString("theme", null)
            ?.takeIf(String::isNotBlank)
            ?.let { saved -> runCatching { PinEvent.valueOf(saved) }.getOrNull() }
            ?: PinEvent.Light

    val store: () -> Unit = {}

    /**
     * Any saved value other than "ar" or "en", including none, yields "ar".
     */
    fun getLanguage(): String =
        prefs.getString("lang", null).takeIf { saved -> saved == "ar" || saved == "en" } ?: "ar"
}
