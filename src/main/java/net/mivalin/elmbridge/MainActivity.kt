/*
 * Sets up the single activity. It styles the system bars from the saved theme, matches the app
 * locale to the saved language, and builds one HTTP client that the three ManageApi services
 * share. It then starts the session reader polling and hands the same reader, client and identity
 * to ScanScreen.
 */
package net.mivalin.elmbridge

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import garage.ApiService
import app.garage.AppHttp
import garage.ManageApi
import kotlinx.coroutines.launch
import locale.LocaleSetter
import net.mivalin.elmbridge.data.sync.ScanQueueGraph
import scan.SessionReader
import session.AppRef
import session.BackRef
import session.PinFormMethodRef
import session.StoreObserver
import app.auth.AppearancePrefs
import app.auth.DeviceIdentity
import app.auth.PinEvent

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast assumes the manifest's application class is BridgeApp; any other class makes it
        // throw.
        val app = application as BridgeApp
        val prefs = AppearancePrefs(this)

        // Masks the night bits of uiMode. In system dark mode the masked value equals
        // UI_MODE_NIGHT_YES, so systemDark is true. It is only consulted when the theme is System.
        val systemDark = resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val theme = prefs.getTheme()
        val dark = when (theme) {
            PinEvent.Light -> false
            PinEvent.Dark -> true
            PinEvent.System -> systemDark
        }
        // The same style is used for the status and the navigation bar.
        val barStyle = if (dark)
            // Every scrim is transparent so content draws behind both bars.
            SystemBarStyle.dark(Color.TRANSPARENT)
        else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        enableEdgeToEdge(
            statusBarStyle = barStyle,
            navigationBarStyle = barStyle,
        )
        // Re-apply the persisted language when the app locale does not match it.
        prefs.getLanguage()?.let { code ->
            if (code == "en" || code == "ar") {
                // Matching is by prefix of the tag string: "ar-EG" starts with "ar" and skips the
                // call, while an empty locale list gives "" and triggers setLanguage.
                val cur = AppCompatDelegate.getApplicationLocales();
                if (!cur.toLanguageTags()
                        .startsWith(code)
                ) LocaleSetter.setLanguage(code)
            }
        }

        val reader = SessionReader(this)
        val identity = DeviceIdentity(this)
        val http = AppHttp(AppRef(app), reader, BackRef(identity), PinFormMethodRef(prefs))
        // All three services share the same client.
        ManageApi.account = ApiService(http)
        ManageApi.stock = ApiService(http)
        ManageApi.vehicle = ApiService(http)
        // poll runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { reader.poll() }
        lifecycle.addObserver(StoreObserver(this, reader))
        val saver = ScanQueueGraph.saver()

        setContent {
            ScanScreen(prefs, reader, this@MainActivity, app, identity, saver, http)
        }
    }
}
