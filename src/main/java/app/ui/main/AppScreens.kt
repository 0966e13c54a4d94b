/*
 * Builds the app's Compose screens and a helper that returns a cached class loader. The auth flow
 * picks its start route from the retained AuthState (sign-in, PIN or main). It builds its view
 * models around one remembered AuthManager, whose callback publishes each new session to that
 * state and writes it to the SessionStore, and hands them to the auth nav graph. The main scaffold
 * owns the scan controller, the connector, the permission state and a nav controller; the current
 * route decides whether the bottom bar shows and which tab is marked. The class loader helper
 * keeps its result in the loaderThread and cachedClassLoader fields across calls.
 */
package app.ui.main

import android.os.Looper
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.retain.retain
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.auth.AppearancePrefs
import app.auth.AuthManager
import app.auth.AuthScreen
import app.auth.AuthState
import app.auth.CredentialChecker
import app.auth.PinSetupViewModel
import app.auth.PinViewModel
import app.auth.ResetPasswordViewModel
import app.auth.SessionStore
import app.auth.SignInViewModel
import app.auth.SignOutViewModel
import app.bay.ServiceBay
import app.biometric.BiometricHelper
import app.customers.CustomersModel
import app.garage.AuthApi
import app.data.Garage
import app.data.GarageProvider
import app.scan.ScanConnector
import app.scan.ScanController
import app.scan.JobQueue
import app.scan.ScanRepository
import app.scan2.EmptyListFactory
import app.session2.ScanSession
import app.ui.DisposableEffectDispatcher
import app.ui.theme.LocalAppColors
import net.mivalin.elmbridge.data.UpdateBook

/**
 * Holds composables as static JVM methods, plus the two public mutable fields that
 * getDynamiteClassLoader fills and reads.
 */
object AppScreens {
    /**
     * Stays null until a lookup yields a non-null context class loader; while it is null, each
     * call to getDynamiteClassLoader tries again.
     */
    @JvmField
    var cachedClassLoader: ClassLoader? = null

    /**
     * Set by the first lookup to the thread it found or started; if it is still null, the next
     * call searches the thread groups again.
     */
    @JvmField
    var loaderThread: Thread? = null

    @JvmStatic
    @Composable
    fun showAuthFlow(
        bay: ServiceBay,
        api: AuthApi,
        sessionStore: SessionStore,
        credentialChecker: CredentialChecker,
        prefs: AppearancePrefs,
        scans: JobQueue,
        biometric: BiometricHelper? = BiometricHelper(23),
        activity: FragmentActivity?,
        onResult: (Any?) -> Unit,
        garage: Garage? = GarageProvider.shared.current(),
        keySuffix: String? = "app",
        scanSession: ScanRepository,
        book: UpdateBook
    ) {
        // Kept across a rotation, as the view models below that hold it are.
        val authState = retain { AuthState(sessionStore.read()) }
        // Runs again only when a different book instance is passed in.
        LaunchedEffect(book) {
            UpdateBook.check(book)
        }
        // Rebuilt only when the session store or the API changes. Its callback first publishes the
        // session to authState, which recomposes this flow onto a new screen choice, and then
        // persists it.
        val authManager = remember(sessionStore, api) {
            AuthManager(api, sessionStore::read) { session ->
                authState.session.value = session
                sessionStore.write(session)
            }
        }
        val navController = rememberNavController()
        // Each key carries keySuffix, so flows with different suffixes in one ViewModelStore get
        // separate instances. A factory lambda runs only when no instance exists for its key, so
        // an already created view model keeps the authManager it was built with.
        val signInViewModel: SignInViewModel = viewModel(key = "sign-in-$keySuffix") {
            SignInViewModel(authManager, sessionStore, credentialChecker, authState)
        }
        val resetViewModel: ResetPasswordViewModel = viewModel(key = "reset-$keySuffix") {
            ResetPasswordViewModel(authManager)
        }
        val pinViewModel: PinViewModel = viewModel(key = "pin-$keySuffix") {
            PinViewModel(authManager, sessionStore, credentialChecker, authState)
        }
        val pinSetupViewModel: PinSetupViewModel = viewModel(key = "pin-setup-$keySuffix") {
            PinSetupViewModel(authManager, sessionStore, authState)
        }
        val signOutViewModel: SignOutViewModel = viewModel(key = "sign-out-$keySuffix") {
            SignOutViewModel(authManager, sessionStore, authState)
        }
        // Strong biometrics must be usable on this device to offer biometric unlock
        val biometricAvailable = activity != null &&
            BiometricManager.from(activity)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        // Re-reads the stored session on first composition and whenever authState or the store
        // instance changes, so a session written outside this flow is picked up; nothing needs
        // undoing on dispose.
        DisposableEffect(authState, sessionStore) {
            authState.session.value = sessionStore.read()
            onDispose { }
        }
        // Worked cases: with sign-in not required, a session with pinEnabled and pinUnlocked false
        // gives Pin, and the same session after unlock gives Main. A null session, or
        // signInRequired true, gives SignIn whatever the PIN flags are.
        val screen = if (!authState.signInRequired.value && authState.session.value != null) {
            val session = authState.session.value
            if (session != null && session.pinEnabled && !authState.pinUnlocked.value) AuthScreen.Pin else AuthScreen.Main
        } else {
            AuthScreen.SignIn
        }
        // NavHost needs each of these routes to exist in the graph that authGraph builds, since it
        // starts there.
        val startDestination = when (screen) {
            AuthScreen.SignIn -> "sign_in"
            AuthScreen.Pin -> "pin"
            AuthScreen.Main -> "main"
        }
        val event = authState.event.value
        // Keyed on the event value read during composition, so each new event restarts the effect
        // and passes the event, with the nav controller, to the sign-in view model; a null event
        // does nothing.
        LaunchedEffect(event) {
            authState.event.value?.let { signInViewModel.onEvent(it, navController) }
        }
        // While the flow is shown, a session the server ended (AppHttp's SessionSignals) signs out.
        DisposableEffect(pinViewModel, authState) {
            DisposableEffectDispatcher(pinViewModel, authState, 0)(this) as DisposableEffectResult
        }
        // Raised by a sign-in that went through: on to the lock offer, or straight to the app.
        LaunchedEffect(signInViewModel.state.flagged) {
            signIn(signInViewModel, navController)
        }
        // All four transitions are None, so moving between auth screens cuts over instantly.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }
        ) {
            authGraph(
                signInViewModel, navController, resetViewModel, authState, biometricAvailable, pinViewModel,
                activity, biometric, pinSetupViewModel, authManager, prefs, onResult, signOutViewModel,
                garage, scans, scanSession, book, bay
            )
        }
    }

    @JvmStatic
    @Composable
    fun showHomeScreen(
        garage: Garage,
        nav: NavHostController,
        scans: ScanRepository,
        modifier: Modifier,
        content: @Composable () -> Unit,
        scanSession: ScanSession,
        scanController: ScanController,
        scanConnector: ScanConnector,
        customers: List<Any?>,
        onAddCustomer: () -> Unit,
        onCustomerSelected: (Any?) -> Unit,
        book: UpdateBook
    ) {
        // Kept per garage: switching to another garage builds a fresh CustomersModel, while
        // recompositions with the same garage reuse it.
        val customersModel = remember(garage) { CustomersModel(garage) }
        // The caller owns nav, so it can drive this graph from outside; the graph always starts on
        // the customers home route.
        NavHost(
            navController = nav,
            startDestination = "customers_home",
            modifier = modifier,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }
        ) {
            customersGraph(
                customersModel, nav, garage, scanController, scanConnector, scanSession, scans, customers,
                onAddCustomer, onCustomerSelected, content, book
            )
        }
    }

    @JvmStatic
    @Composable
    fun showMainScaffold(
        authState: AuthState,
        prefs: AppearancePrefs,
        onLanguageChange: (Any?) -> Unit,
        onAppearanceChange: (Any?) -> Unit,
        onAddCustomer: () -> Unit,
        onCustomerSelected: (Any?) -> Unit,
        onSignOut: () -> Unit,
        garage: Garage,
        scans: ScanRepository,
        scanSession: ScanSession,
        book: UpdateBook
    ) {
        val context = LocalContext.current
        // Remembered without a key, so it stays the first context's controller for as long as this
        // composable is composed, unlike the connector below, which is rebuilt when the context
        // instance changes.
        val scanController = remember { ScanController(context) }
        val scanConnector = remember(context) { ScanConnector(context) }
        val permissionState = remember { mutableStateOf<Any?>(EmptyListFactory.create()) }
        // Stores the map of per-permission results from the system dialog in permissionState,
        // replacing whatever value it held.
        val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            permissionState.value = result
        }
        // Keyed on Unit, so the request runs once when the scaffold enters composition, not on
        // each recomposition.
        LaunchedEffect(Unit) {
            requestScanPermissions(permissionLauncher, context, permissionState)
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(lifecycleOwner) {
            // Re-read the permission state whenever the screen comes back to the foreground
            val observer = LifecycleEventObserver { _, lifecycleEvent ->
                if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
                    // ON_RESUME also reaches the observer right after it is added to an already
                    // resumed lifecycle, so this reset runs then and on every return to the
                    // foreground.
                    permissionState.value = EmptyListFactory.create()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer on dispose, or when the owner changes, keeps the old lifecycle
            // from holding on to this state.
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
        val navController = rememberNavController()
        val backStackEntry by navController.currentBackStackEntryAsState()
        // Empty while the back stack has no entry yet, which hides the bar and selects the
        // customers tab.
        val route = backStackEntry?.destination?.route ?: ""
        // Any route beginning with scan counts, for example scan or scan_detail, while a route
        // such as customer_edit hides the bar.
        val showBottomBar = route == "customers_home" || route.startsWith("scan") || route == "settings_home"
        // Checked in this order: the scan prefix, then the exact settings route. Everything else,
        // including customer sub-routes, marks the customers tab.
        val selectedTab = if (route.startsWith("scan")) {
            "scan"
        } else if (route == "settings_home") {
            "settings"
        } else {
            "customers"
        }
        // Both values are read from prefs once per composition lifetime, and later prefs changes
        // reach the screen only through these states.
        val appearance = remember { mutableStateOf(prefs.appearance()) }
        val language = remember {
            val savedLanguage = prefs.language()
            // A blank saved value, for example one made only of spaces, falls back to en.
            mutableStateOf(if (savedLanguage.isBlank()) "en" else savedLanguage)
        }
        val colors = LocalAppColors.current
        Scaffold(
            bottomBar = {
                if (showBottomBar) {
                    mainBottomBar(selectedTab, colors, navController)
                }
            }
        ) { padding ->
            mainContent(
                padding, garage, navController, scans, scanSession, scanController, scanConnector, onAddCustomer,
                onCustomerSelected, book, permissionState, authState, prefs, onLanguageChange, onAppearanceChange,
                onSignOut, language, appearance
            )
        }
    }

    @JvmStatic
    @Composable
    fun RowScope.showNavItem(
        route: String,
        label: String,
        icon: ImageVector,
        currentRoute: String,
        tint: Color,
        onClick: () -> Unit
    ) {
        // A tab counts as selected only on an exact route match, so passing a sub-route here marks
        // no tab and leaves the icon in the default content colour.
        val selected = currentRoute == route
        NavigationBarItem(
            selected = selected,
            onClick = onClick,
            icon = {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    tint = if (currentRoute == route) tint else LocalContentColor.current
                )
            },
            modifier = Modifier.testTag("nav-$route"),
            label = { Text(label) }
        )
    }

    @JvmStatic
    @Synchronized
    fun getDynamiteClassLoader(): ClassLoader? {
        // A null cache, including one left by a lookup that got no loader, sends every call back
        // through this block.
        if (cachedClassLoader == null) {
            var thread = loaderThread
            var loader: ClassLoader? = null
            // The thread-group search runs only while no thread is recorded; once loaderThread is
            // set, only its class loader is read again.
            if (thread == null) {
                val mainGroup = Looper.getMainLooper().thread.threadGroup
                if (mainGroup != null) {
                    // Locks the Void class object, which any code in the process can lock, so
                    // creating the group and thread here cannot overlap with another holder of
                    // that lock.
                    synchronized(Void::class.java) {
                        try {
                            // enumerate copies the active subgroups, nested ones included, into
                            // the array; the first group with a matching name wins.
                            val groupCount = mainGroup.activeGroupCount()
                            val groups = arrayOfNulls<ThreadGroup>(groupCount)
                            mainGroup.enumerate(groups)
                            var group: ThreadGroup? = null
                            for (i in 0 until groupCount) {
                                if ("dynamiteLoader" == groups[i]!!.name) {
                                    group = groups[i]
                                    break
                                }
                            }
                            if (group == null) {
                                // Made as a child of the main thread's group, so the next search
                                // finds it by name.
                                group = ThreadGroup(mainGroup, "dynamiteLoader")
                            }
                            val threadCount = group.activeCount()
                            val threads = arrayOfNulls<Thread>(threadCount)
                            group.enumerate(threads)
                            for (i in 0 until threadCount) {
                                // Matches by name only, so any thread with this name in the group
                                // is reused, whether or not this code started it.
                                if ("GmsDynamite" == threads[i]!!.name) {
                                    thread = threads[i]
                                    break
                                }
                            }
                            if (thread == null) {
                                val created = DynamiteLoaderThread(group, "GmsDynamite")
                                thread = created
                                // A created thread starts with a null context class loader, so the
                                // read below returns null and the cache stays empty until
                                // something sets a loader on that thread.
                                created.contextClassLoader = null
                                created.start()
                            }
                        } catch (e: SecurityException) {
                            Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
                        }
                    }
                }
                // Recorded even when null, in which case the next call searches again.
                loaderThread = thread
            }
            val current = thread
            if (current != null) {
                // Reading under the thread's own monitor orders this read with any code that sets
                // the loader while holding that monitor.
                synchronized(current) {
                    try {
                        loader = current.contextClassLoader
                    } catch (e: SecurityException) {
                        Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                    }
                }
            }
            cachedClassLoader = loader
        }
        return cachedClassLoader
    }
}

/** The loader thread getDynamiteClassLoader looks up or starts. */
private class DynamiteLoaderThread(group: ThreadGroup, name: String) : Thread(group, name)
