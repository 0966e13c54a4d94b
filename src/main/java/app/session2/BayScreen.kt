/*
 * Builds the bay's screen from the app's bay, the auth API from ApiMapper and the shared
 * UpdateBook for this activity, then passes them with the injected services to
 * AppScreens.showAuthFlow. The only path back to the caller is the dispatcher lambda, which writes
 * whatever value it gets into the given MutableState.
 */
package app.session2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.auth.AppearancePrefs
import app.auth.DeviceIdentity
import app.garage.ApiMapper
import app.holder.TaggedHolder
import app.scan.JobQueue
import app.scan.ScanRepository
import app.ui.main.AppScreens
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.MainActivity
import net.mivalin.elmbridge.data.UpdateBook

// Hosts the bay's screens with the app's session, auth API and shared services.
@Composable
fun BayScreen(
    app: BridgeApp,
    activity: MainActivity,
    taggedHolder: TaggedHolder,
    deviceIdentity: DeviceIdentity,
    appearancePrefs: AppearancePrefs,
    jobQueue: JobQueue,
    scanRepository: ScanRepository,
    state: MutableState<Any?>,
) {
    val bay = app.bay
    val authApi = ApiMapper.authApi()
    val book = UpdateBook.shared(activity)
    // remember keeps one lambda instance across recompositions, so showAuthFlow gets the same
    // dispatcher each time; calling it replaces state.value, which recomposes whatever reads that
    // state.
    val setStateDispatcher = remember<(Any?) -> Unit> { { value -> state.value = value } }
    // The arguments are positional, so their order must match showAuthFlow's parameter list; three
    // of the slots are passed as null.
    AppScreens.showAuthFlow(
        bay,
        authApi,
        taggedHolder,
        deviceIdentity,
        appearancePrefs,
        jobQueue,
        null,
        activity,
        setStateDispatcher,
        null,
        null,
        scanRepository,
        book,
    )
}
