package net.mivalin.elmbridge

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import locale.LocaleSetter
import net.mivalin.elmbridge.data.Store
import net.mivalin.elmbridge.data.SignalPackStore
import net.mivalin.elmbridge.data.installCrashLog
import net.mivalin.elmbridge.data.sync.ScanQueueGraph
import net.mivalin.elmbridge.obd.Dtc
import net.mivalin.elmbridge.obd.ExpectedSensors
import net.mivalin.elmbridge.obd.VinTables
import net.mivalin.elmbridge.obd.wmiPrefixes
import app.session2.ScanSession
import app.auth.PinEvent

/** App graph. Loads the bundled tables and holds the store and the scan session. */
class BridgeApp : Application() {
    /** Process-wide store. */
    lateinit var store: Store private set
    lateinit var obdSession: ScanSession private set

    /** The bay session, as the bay's screens reach it. */
    val bay: ScanSession get() = obdSession

    override fun onCreate() {
        super.onCreate()
        installCrashLog(filesDir)
        // Apply the persisted theme + language before any UI inflates.
        val prefs = getSharedPreferences("autora_appearance", MODE_PRIVATE)
        // A missing, blank or unrecognised stored theme name falls back to Light; runCatching
        // absorbs the exception valueOf throws for unknown names.
        val mode = prefs.getString("theme", null)?.takeUnless { it.isBlank() }?.let {
            runCatching { PinEvent.valueOf(it) }.getOrNull()
        } ?: PinEvent.Light
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                PinEvent.Light -> AppCompatDelegate.MODE_NIGHT_NO
                PinEvent.Dark -> AppCompatDelegate.MODE_NIGHT_YES
                PinEvent.System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
        // Only "en" and "ar" are accepted; any other or missing value starts the app in "ar".
        LocaleSetter.setLanguage(
            prefs.getString("lang", null)?.takeIf { it == "en" || it == "ar" } ?: "ar",
        )
        // Must be set before obdSession is built, because the store is passed to it as the
        // recorder.
        store = Store(this)
        // Vehicle-specific DTC descriptions. Optional asset.
        try {
            val txt = assets.open("dtc_specific.json").bufferedReader().use { it.readText() }
            Dtc.loadSpecific(txt)
        } catch (e: Exception) { /* optional asset */ }

        // Expected-PID catalog from the bundled obdb asset.
        try {
            val obdb = assets.open("obdb-catalog.json").bufferedReader().use { it.readText() }
            ExpectedSensors.load(obdb)
        } catch (e: Exception) { /* optional asset */ }

        // Signal decode packs; failures are ignored.
        try { SignalPackStore.install(this) } catch (e: Exception) {}

        // VIN decoding tables (WMI + VDS). Both assets are optional.
        val wmi = try {
            // A missing or unreadable wmi.json leaves an empty map, so VIN prefixes resolve to
            // nothing instead of failing startup.
            wmiPrefixes(assets.open("wmi.json").bufferedReader().use { it.readText() })
        } catch (e: Exception) { emptyMap() }
        // The same map goes to VinTables and, below, to the session's wmiResolver.
        VinTables.wmi = wmi
        try {
            val vds = assets.open("vds.json").bufferedReader().use { it.readText() }
            VinTables.loadVds(vds)
        } catch (e: Exception) { /* optional asset */ }

        obdSession = ScanSession(
            app = this,
            store = store,
            wmi = wmi,
        )

        ScanQueueGraph.install(this)
    }
}
