package app.ui

import androidx.compose.runtime.MutableState
import app.auth.AppearancePrefs

// Applies a chosen language code: branch 0 keeps the code as given, any other branch narrows it to "ar" or "en".
class LanguageChoiceHandler(val settings: AppearancePrefs, val state: MutableState<String>, val branch: Int) : Function1<String, Unit> {

    override fun invoke(p1: String) {
        when (branch) {
            0 -> {
                state.value = p1
                settings.prefs.edit().putString("lang", p1).apply()
                settings.onLanguageChanged(p1)
            }
            else -> {
                // Any code other than "ar" becomes "en", so this branch only ever stores and
                // reports one of those two values.
                val code = if (p1 == "ar") "ar" else "en"
                state.value = code
                settings.prefs.edit().putString("lang", code).apply()
                settings.onLanguageChanged(code)
            }
        }
    }
}
