/*
 * Fetches the release notice from the store's desk URL and compares it with version code 31. It
 * then writes a localized status message into the shared string state.
 */
package app.advanced

import android.content.Context
import androidx.compose.runtime.MutableState
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.ReleaseLook
import net.mivalin.elmbridge.data.compareRelease
import net.mivalin.elmbridge.data.fetchReleaseNotice
import app.session2.ScanSession

class ReleaseNoticeJob(
    val model: ScanSession, val context: Context, val stringState: MutableState<String>
) {
    /**
     * This is suspending, so it must be called from a coroutine, and it completes after the fetch
     * returns.
     */
    suspend fun run() {
        val deskUrl = model.store.deskUrl
        // Version code compared with the published release
        val compare = when (val look = compareRelease(31,
            fetchReleaseNotice(deskUrl)
        )) {
            // Each of the three outcomes maps to one string. Newer fills in the published version
            // name and code.
            ReleaseLook.Current -> context.getString(R.string.adv_update_current)
            is ReleaseLook.Newer -> context.getString(
                R.string.adv_update_newer, look.versionName,
                look.versionCode
            )
            ReleaseLook.Unreadable -> context.getString(R.string.adv_update_unread)
        }
        stringState.value = compare
    }
}
