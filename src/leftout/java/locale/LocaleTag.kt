/*
 * Wraps a Locale so that equality, hashing and text all go by its language tag, and equal tags
 * compare equal.
 */
package locale

import java.util.Locale

class LocaleTag(val locale: Locale) {

    override fun equals(other: Any?): Boolean =
        other != null && other is LocaleTag &&
                (this === other || locale.toLanguageTag() == other.locale.toLanguageTag())

    override fun hashCode(): Int = locale.toLanguageTag().hashCode()

    override fun toString(): String = locale.toLanguageTag()
}
