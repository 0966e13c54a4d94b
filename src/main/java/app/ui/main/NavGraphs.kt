/*
 * Builds the app's navigation. The outer graph runs from sign-in through password reset, the lock
 * offer and the PIN pad to the main scaffold, and the inner tab graph registers each route with
 * its typed arguments. Sign-in, reset and sign-out share the sign-in view model's LoginState: each
 * step clears or seeds it before moving on. Tabs switch by popping to customers_home with saved
 * state. requestScanPermissions asks only for what the running Android version needs and has not
 * yet granted.
 */
package app.ui.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.auth.AppearancePrefs
import app.auth.AuthManager
import app.auth.AuthState
import app.auth.LoginState
import app.auth.PinSetupViewModel
import app.auth.PinViewModel
import app.auth.ResetPasswordViewModel
import app.auth.SignInViewModel
import app.auth.SignOutViewModel
import app.auth.screens.PasswordResetScreen
import app.auth.screens.signInLocaleHost
import app.bay.ServiceBay
import app.biometric.BiometricHelper
import app.customers.CustomersModel
import app.data.Garage
import app.data.GarageProvider
import app.scan.JobQueue
import app.scan.ScanConnector
import app.scan.ScanController
import app.scan.ScanRepository
import app.session2.ScanSession
import app.ui.AuthUpdateLambda
import app.ui.ConfirmScreen
import app.ui.PinPadScreen
import app.ui.theme.AppColors
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.UpdateBook

// The navigation graphs AppScreens hosts. Outer graph (showAuthFlow): sign_in, reset, lock_offer,
// pin, main. Inner graph (showHomeScreen, inside the main scaffold with its bottom bar):
// customers_*, scan/{vehicleId}, settings_home, settings_about, advanced?vehicleId={vehicleId}.
// Each inner route shows the entry composable of its area (CustomerRoutes.kt, ScanRoutes.kt,
// SettingsRoutes.kt, AdvancedRoutes.kt).

/** After a sign-in: the lock offer when this phone has no PIN yet, else the app. */
internal fun signIn(viewModel: SignInViewModel, nav: NavController) {
    val state = viewModel.state
    // Only a flagged state navigates. The flag is cleared before navigating, so a later call with
    // the same state returns here instead of navigating a second time.
    if (!state.flagged) return
    viewModel.setState(state.copy(flagged = false))
    nav.navigate(if (state.offerLock) "lock_offer" else "main") {
        // Removing sign_in itself means back from lock_offer or main leaves the app instead of
        // showing the form again; launchSingleTop keeps a second copy of the target off the stack.
        popUpTo("sign_in") { inclusive = true }
        launchSingleTop = true
    }
}

/**
 * Registers the outer routes. Every screen gets the shared view models and navController, and the
 * main route falls back to the shared garage provider when no garage is passed in.
 */
fun NavGraphBuilder.authGraph(
    signInViewModel: SignInViewModel,
    navController: NavHostController,
    resetViewModel: ResetPasswordViewModel,
    authState: AuthState,
    biometricAvailable: Boolean,
    pinViewModel: PinViewModel,
    activity: FragmentActivity?,
    biometric: BiometricHelper?,
    pinSetupViewModel: PinSetupViewModel,
    authManager: AuthManager,
    prefs: AppearancePrefs,
    onResult: (Any?) -> Unit,
    signOutViewModel: SignOutViewModel,
    garage: Garage?,
    scans: JobQueue,
    scanRepository: ScanRepository,
    book: UpdateBook,
    bay: ServiceBay,
) {
    // The reset link pushes reset on top of sign_in without popping it, so back from reset returns
    // to the form.
    composable("sign_in") {
        signInLocaleHost(
            signInViewModel.state,
            signInViewModel::onEmail,
            signInViewModel::onPassword,
            signInViewModel::onRemember,
            signInViewModel::submit,
            { navController.navigate("reset") },
            signInViewModel::onCode,
        )
    }
    // The reset state is read on each composition, so the effect below sees its latest done flag.
    composable("reset") {
        val state = resetViewModel.state
        PasswordResetScreen(
            state = state,
            onEmail = resetViewModel::onEmail,
            onCode = resetViewModel::onCode,
            onPassword = resetViewModel::onPassword,
            onConfirmation = resetViewModel::onConfirmation,
            onConfirm = resetViewModel::submit,
            onBack = { navController.popBackStack() },
        )
        // A new password: back to the sign-in form, which says so.
        LaunchedEffect(state.done) {
            // The effect reruns whenever done changes, and this check skips the run where it is
            // still false. The form state is replaced by one carrying only the reset email and the
            // updated flag; all other fields take their defaults.
            if (state.done) {
                signInViewModel.setState(LoginState(email = state.email, updated = true))
                navController.popBackStack()
            }
        }
    }
    composable("lock_offer") { entry ->
        ConfirmScreen(pinSetupViewModel, biometricAvailable, navController).show(entry)
    }
    composable("pin") { entry ->
        PinPadScreen(
            pinViewModel, biometricAvailable, pinViewModel, biometric ?: BiometricHelper(23), activity,
            signInViewModel, navController,
        ).show(entry)
    }
    composable("main") {
        // The language callback casts its argument to String before storing it in prefs, so any
        // other type throws. The two empty lambdas leave those callbacks doing nothing.
        AppScreens.showMainScaffold(
            authState,
            prefs,
            { language -> prefs.language = language as String },
            onResult,
            {},
            {},
            {
                // Sign-out: the server ends the session, the phone forgets it, back to sign-in.
                signInViewModel.setState(LoginState())
                // The form state is cleared before the server call, so sign_in opens empty.
                signOutViewModel.signOut()
                // Popping main inclusive removes the signed-in screens, so back from sign_in
                // cannot reach them.
                navController.navigate("sign_in") { popUpTo("main") { inclusive = true } }
            },
            garage ?: GarageProvider.shared.current(),
            scanRepository,
            bay,
            book,
        )
    }
}

/** The bottom bar: customers, scan and settings tabs ("nav-<tab>"); each keeps its own back stack. */
@Composable
fun mainBottomBar(selectedTab: String, colors: AppColors, navController: NavHostController) {
    NavigationBar {
        with(AppScreens) {
            showNavItem("customers", stringResource(R.string.customers), Icons.Filled.Person, selectedTab, colors.accent) {
                navController.openTab("customers_home")
            }
            showNavItem("scan", stringResource(R.string.scan), Icons.Filled.QrCodeScanner, selectedTab, colors.accent) {
                // The scan tab always opens the literal scan/-1 without restoring saved state, so
                // it starts fresh rather than on an earlier vehicle's scan.
                navController.openTab("scan/-1", restore = false)
            }
            showNavItem("settings", stringResource(R.string.settings), Icons.Filled.Settings, selectedTab, colors.accent) {
                navController.openTab("settings_home")
            }
        }
    }
}

/**
 * Popping to customers_home with saveState keeps the start tab at the bottom and stores the stack
 * above it, so restoreState can bring a tab back as it was left; launchSingleTop stops a repeated
 * tap from stacking a second copy.
 */
private fun NavController.openTab(route: String, restore: Boolean = true) = navigate(route) {
    popUpTo("customers_home") { saveState = true }
    launchSingleTop = true
    restoreState = restore
}

/** The scaffold's body: the tabs' graph, with the settings screen as the settings tab. */
@Composable
fun mainContent(
    padding: PaddingValues,
    garage: Garage,
    navController: NavHostController,
    scans: ScanRepository,
    scanSession: ScanSession,
    scanController: ScanController,
    scanConnector: ScanConnector,
    onAddCustomer: () -> Unit,
    onCustomerSelected: (Any?) -> Unit,
    book: UpdateBook,
    permissionState: MutableState<Any?>,
    authState: AuthState,
    prefs: AppearancePrefs,
    onLanguageChange: (Any?) -> Unit,
    onAppearanceChange: (Any?) -> Unit,
    onSignOut: () -> Unit,
    language: MutableState<String>,
    appearance: MutableState<app.auth.PinEvent>,
) {
    // Pads the tab graph by the scaffold's insets and hands over the settings screen as the
    // settings tab's content; the customer list passed on is always empty.
    AppScreens.showHomeScreen(
        garage,
        navController,
        scans,
        Modifier.padding(padding),
        {
            SettingsHomeRoute(
                navController, authState, prefs, onLanguageChange, onAppearanceChange, onSignOut, language,
                appearance, book, permissionState,
            )
        },
        scanSession,
        scanController,
        scanConnector,
        emptyList(),
        onAddCustomer,
        onCustomerSelected,
        book,
    )
}

/**
 * Registers every tab route. The customer routes come from a table pairing each pattern with its
 * Long argument name, or with null when the route takes no argument.
 */
fun NavGraphBuilder.customersGraph(
    customersModel: CustomersModel,
    nav: NavHostController,
    garage: Garage,
    scanController: ScanController,
    scanConnector: ScanConnector,
    scanSession: ScanSession,
    scans: ScanRepository,
    customers: List<Any?>,
    onAddCustomer: () -> Unit,
    onCustomerSelected: (Any?) -> Unit,
    content: @Composable () -> Unit,
    book: UpdateBook,
) {
    val customerRoutes = listOf(
        "customers_home" to null,
        "customers_add" to null,
        "customers_detail/{customerId}" to "customerId",
        "customers_edit/{id}" to "id",
        "customers_vehicle/{vehicleId}" to "vehicleId",
        "customers_vehicle_add/{customerId}" to "customerId",
        "customers_vehicle_edit/{vehicleId}" to "vehicleId",
    )
    for ((route, argument) in customerRoutes) {
        // listOfNotNull drops the null, so argument-free routes declare no arguments;
        // customers_edit/{id}, for example, declares a LongType argument named id. The full
        // pattern string goes to CustomerRoute, which matches on its prefix.
        composable(route, arguments = listOfNotNull(argument?.let { navArgument(it) { type = NavType.LongType } })) {
            CustomerRoute(route, it, nav, customersModel, garage, scanSession)
        }
    }
    // vehicleId is a required path argument here, so the scan tab must navigate with an explicit
    // -1.
    composable("scan/{vehicleId}", arguments = listOf(navArgument("vehicleId") { type = NavType.LongType })) {
        ScanRoute(it, nav, scans, scanController, scanConnector)
    }
    composable("settings_home") { content() }
    composable("settings_about") { AuthUpdateLambda(book, nav, 2)(this, it) }
    // The query form with a default of -1 lets the bare route advanced resolve as well, and
    // AdvancedRoute treats that as no vehicle.
    composable(
        "advanced?vehicleId={vehicleId}",
        arguments = listOf(navArgument("vehicleId") { type = NavType.LongType; defaultValue = -1L }),
    ) {
        AdvancedRoute(it, nav, scanSession, garage)
    }
}

/**
 * Asks for what the scan tab needs and is not granted yet: nearby devices (Bluetooth, API 31+),
 * location for Bluetooth discovery (up to API 30) and notifications (API 33+).
 */
fun requestScanPermissions(
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
    permissionState: MutableState<Any?>,
) {
    // On API 31 and up the two Bluetooth permissions replace fine location; notifications are
    // added on API 33 and up. So API 33 asks for scan, connect and notifications, while API 29
    // asks only for location.
    val wanted = buildList {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            add(Manifest.permission.BLUETOOTH_SCAN)
            add(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
    }
    // Only permissions not yet granted are passed to the system dialog.
    val missing = wanted.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }
    // When nothing is missing, the launcher is skipped and the state gets every wanted permission
    // mapped to true, in the same Map<String, Boolean> shape the launcher returns.
    if (missing.isEmpty()) permissionState.value = wanted.associateWith { true } else launcher.launch(missing.toTypedArray())
}
