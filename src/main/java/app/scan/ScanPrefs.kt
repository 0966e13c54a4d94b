/*
 * Remembers two reader choices in the private scan_reader preferences file: the last one used,
 * under plain keys with a timestamp, and a default, under keys prefixed with default_. Each load
 * returns null unless both kind and address are stored and the kind still names a ReaderType; the
 * label falls back to empty. Every write commits synchronously on the calling thread.
 */
package app.scan

import android.content.Context
import android.content.SharedPreferences

class ScanPrefs(context: Context) {

    val prefs: SharedPreferences = context
        .getSharedPreferences("scan_reader", Context.MODE_PRIVATE)

    fun loadDefaultChoice(): ReaderChoice? {
        val name = prefs.getString("default_kind", null) ?: return null
        val address = prefs.getString("default_address", null) ?: return null
        // Matches the stored enum name exactly, so a renamed or removed ReaderType constant makes
        // the saved choice unreadable.
        val kind = ReaderType.values().firstOrNull { it.name == name }
            ?: return null

        return ReaderChoice(
            kind = kind,
            address = address,
            label = prefs.getString("default_label", "").orEmpty(),
        )
    }

    fun saveChoice(choice: ReaderChoice) {
        prefs.edit()
            .putString("kind", choice.kind.name)
            .putString("address", choice.address)
            .putString("label", choice.label)
            .putLong("used_at", System.currentTimeMillis())
            .commit()
    }

    /** The reader settings picked as the default; a saved default wins over the last used one. */
    fun saveDefaultChoice(choice: ReaderChoice) {
        prefs.edit()
            .putString("default_kind", choice.kind.name)
            .putString("default_address", choice.address)
            .putString("default_label", choice.label)
            .commit()
    }

    fun clearDefaultChoice() {
        // Removes only the default keys; the last used choice stays loadable through loadChoice.
        prefs.edit()
            .remove("default_kind")
            .remove("default_address")
            .remove("default_label")
            .commit()
    }

    fun loadChoice(): ReaderChoice? {
        val name = prefs.getString("kind", null) ?: return null
        val address = prefs.getString("address", null) ?: return null
        val kind = ReaderType.values().firstOrNull { it.name == name }
            ?: return null

        return ReaderChoice(
            kind = kind,
            address = address,
            label = prefs.getString("label", "").orEmpty(),
        )
    }
}

/** The session's name for the remembered reader. */
typealias ConnectionMemory = ScanPrefs

/** The main scaffold's name for the remembered reader. */
typealias ScanController = ScanPrefs
