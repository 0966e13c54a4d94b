/*
 * Composes the bay screens. The theme state is created from the saved preference and passed down
 * as a mutable state, so BayScreen can switch themes and AppTheme recomposes with the new one.
 */
package net.mivalin.elmbridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.auth.AppearancePrefs
import app.auth.DeviceIdentity
import app.auth.PinEvent
import app.garage.ApiClient
import app.garage.AppHttp
import app.holder.TaggedHolder
import app.scan.JobQueue
import app.garage.Success
import app.scan.BayTodayLoader
import app.scan.ScanCar
import app.scan.ScanRepository
import app.scan.ScanStore
import app.scan2.searchReaders
import app.session2.BayScreen
import app.ui.theme.AppTheme
import java.io.File

/**
 * The app's root, as MainActivity sets it: the theme state, the scan targets repository (today's
 * bay over MainActivity's [http], search, lookup by id, cached in filesDir/scan-bay.json), then the
 * bay's screens under the app theme.
 */
@Composable
fun ScanScreen(
    prefs: AppearancePrefs,
    reader: TaggedHolder,
    activity: MainActivity,
    app: BridgeApp,
    identity: DeviceIdentity,
    saver: JobQueue,
    http: AppHttp,
) {
    // Read from prefs on first composition; setting it recomposes with the new theme.
    val theme: MutableState<PinEvent> = remember { mutableStateOf(prefs.currentTheme()) }
    // Remembered so that the repository, its API handle and its file store are built once, not on
    // every recomposition.
    val scanRepo = remember {
        // One search API handle, taken from ApiClient.instance, is shared by the reader search and
        // the vehicle lookup.
        val api = ApiClient.instance.searchApi()
        ScanRepository(
            BayTodayLoader(http),
            { query -> searchReaders(api, query) },
            // One vehicle by id, with its customer's name; null when it can't be had.
            { id ->
                (api.fetchVehicle(id) as? Success)?.value?.let {
                    // A vehicle with no customer still maps, with an empty customer name; only a
                    // non-Success reply gives null.
                    ScanCar(it.id, it.vin, it.plate, it.nickname, it.make, it.model, it.customer?.name ?: "")
                }
            },
            ScanStore(File(activity.filesDir, "scan-bay.json")),
        )
    }
    // Reading theme.value here is what subscribes this call to theme changes.
    AppTheme(theme.value) {
        @Suppress("UNCHECKED_CAST")
        BayScreen(app, activity, reader, identity, prefs, saver, scanRepo, theme as MutableState<Any?>)
    }
}
