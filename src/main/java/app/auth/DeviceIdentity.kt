/*
 * Gives this install a device ID that lasts across runs, kept in private preferences, along with
 * the phone's model name.
 */
package app.auth

import android.content.Context
import android.os.Build
import net.mivalin.elmbridge.MainActivity
import java.util.UUID

class DeviceIdentity(activity: MainActivity) : DeviceInfo {
    override val deviceId: String = run {
        val prefs = activity.getSharedPreferences("autora_device", Context.MODE_PRIVATE)
        // A stored value that is not UUID-shaped is replaced by a fresh random UUID, and that UUID
        // is saved for later runs.
        val stored = prefs.getString("id", null)
            ?.takeIf { it.matches(UUID_PATTERN) }
            ?: UUID.randomUUID().toString().also { created ->
                prefs.edit().putString("id", created).apply()
            }
        stored
    }

    /**
     * A null or blank model reads as "Android".
     */
    override val deviceModel: String = Build.MODEL?.takeIf { it.isNotBlank() } ?: "Android"

    private companion object {
        val UUID_PATTERN = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
    }
}
