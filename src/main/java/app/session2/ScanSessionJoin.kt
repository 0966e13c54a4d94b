package app.session2

import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.data.Store

/**
 * Placeholder with the constructor of the bay session (src/leftout/java/app/session2/ScanSession.kt)
 * that BridgeApp builds and the screens pass on, so the app starts before that class is in the
 * build. Delete this file when ScanSession.kt moves into src/main.
 */
class ScanSession(
    val app: BridgeApp,
    val store: Store,
    val wmi: Map<String, String>,
)
