/*
 * forLanguageTags also accepts a comma-separated list, so a caller could pass several tags in
 * order of preference.
 */
package locale

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** Sets the app's language ("en" or "ar"); AppCompat applies it to every activity. */
object LocaleSetter {
    fun setLanguage(code: String) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }
}
