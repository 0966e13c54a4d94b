/*
 * Provides the values the HTTP layer reads on every request as no-argument functions: the desk URL
 * from app.store, the device id, and the chosen language. Because each invoke reads its source
 * afresh, a changed setting applies to the next request. StoreObserver starts pollLoop in the
 * activity's lifecycle scope each time the activity starts while a session can be read.
 */
package session

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.auth.AppearancePrefs
import app.auth.DeviceIdentity
import app.session2.pollLoop
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.MainActivity
import kotlinx.coroutines.launch
import scan.SessionReader

// What MainActivity hands AppHttp: the base URL, the device id and the language, each read per
// request.

/** The workshop server's address: the desk URL setting. */
class AppRef(private val app: BridgeApp) : () -> String {
    override fun invoke(): String = app.store.deskUrl
}

class BackRef(private val identity: DeviceIdentity) : () -> String {
    override fun invoke(): String = identity.deviceId
}

class PinFormMethodRef(private val prefs: AppearancePrefs) : () -> String {
    override fun invoke(): String = prefs.getLanguage()
}

/** Checks the session with the server each time the app comes back to the front. */
class StoreObserver(private val activity: MainActivity, private val reader: SessionReader) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // The loop runs in lifecycleScope, so it is cancelled when the activity is destroyed. A
        // missing or unreadable session starts nothing.
        if (reader.read() != null) activity.lifecycleScope.launch { pollLoop() }
    }
}
