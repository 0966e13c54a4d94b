/*
 * Builds the navigation destination for adding a vehicle to a customer: it reads customerId from
 * the back-stack entry's arguments and renders nothing when those arguments are absent. It finds
 * the hosting ComponentActivity, connects a camera-permission requester to an activity-result
 * launcher, and assembles a VinCameraSlot from either a barcode analyzer with a CameraX binding or
 * no-op parts. A ViewModel keyed by customer receives that slot and a LocalVinStore, and every
 * form callback is routed to one of its methods. When its uiState reports saved, the destination
 * pops itself off the back stack.
 */
package app.ui

import android.Manifest
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.auth.screens.VehicleForm
import app.lifecycle.BarcodeAnalyzer
import app.lifecycle.CameraPermissionRequester
import app.lifecycle.CameraXBinding
import app.lifecycle.NoCameraBinding
import app.lifecycle.NoOpManager
import app.lifecycle.VinCameraSlot
import app.scan.BluetoothReaderChecker
import app.scan.ScanPrefs
import app.vehicle.LocalVinStore
import app.vehicle.VehicleFormViewModel
import app.vehicle.VehicleRepository

/** Add-vehicle destination: plate, make/model/year and VIN flow. */
fun AddVehicleScreen(
    scanPrefs: ScanPrefs,
    readerChecker: BluetoothReaderChecker,
    vehicleApi: VehicleRepository,
    navController: NavController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    entry.arguments?.let { args ->
        val customerId = args.getLong("customerId")

        // Camera VIN scanning; falls back to no-op parts when there is no camera
        // or the scanner parts cannot be created.
        val ctx = LocalContext.current
        // LocalContext may be a wrapper, so this walks the baseContext chain until a
        // ComponentActivity appears; if none is found the screen throws instead of building a
        // scanner without an activity.
        val activity = remember(ctx) {
            ctx as? ComponentActivity
                ?: generateSequence(ctx) { (it as? ContextWrapper)?.baseContext }
                    .filterIsInstance<ComponentActivity>().firstOrNull()
                ?: throw IllegalStateException("Camera scanner needs an activity")
        }
        val permissionRequester = remember(activity) { CameraPermissionRequester(activity) }
        // The granted flag is forwarded to the requester, which is remembered per activity so this
        // callback reaches the same instance across recompositions.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            permissionRequester.onPermissionResult(granted)
        }
        // This is reassigned on every recomposition, so the requester always launches through the
        // current launcher.
        permissionRequester.launch = { launcher.launch(Manifest.permission.CAMERA) }

        val vinCam = remember(activity, permissionRequester) {
            val pm = activity.packageManager
            // Either feature flag counts as a camera being present.
            val hasCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            val (analyzer, binding) = if (!hasCam) {
                NoOpManager.INSTANCE to NoCameraBinding
            } else {
                // If the BarcodeAnalyzer constructor throws, the error is caught and the no-op
                // pair is used instead of crashing the screen.
                val barcodeAnalyzer = runCatching { BarcodeAnalyzer() }.getOrNull()
                if (barcodeAnalyzer == null) {
                    NoOpManager.INSTANCE to NoCameraBinding
                } else runCatching {
                    barcodeAnalyzer to CameraXBinding(activity)
                }.getOrElse {
                    // If CameraXBinding creation throws, the analyzer that was already built is
                    // shut down before falling back, so it is not dropped without shutdown.
                    barcodeAnalyzer.shutdown()
                    NoOpManager.INSTANCE to NoCameraBinding
                }
            }
            VinCameraSlot(analyzer, permissionRequester, binding)
        }
        // Releases the slot when it leaves composition or when a rebuilt vinCam replaces it.
        DisposableEffect(vinCam) {
            onDispose { vinCam.release() }
        }

        val localVinStore = remember(scanPrefs, readerChecker) {
            LocalVinStore(scanPrefs, readerChecker)
        }
        // One VehicleFormViewModel per customer.
        val vmKey = "add-vehicle-$customerId"
        // The factory runs only when no ViewModel exists under this key, so an existing one keeps
        // the store it was first built with. A recreated activity builds a new vinCam: the form
        // stops waiting on the released one and opens the new one.
        val vm = viewModel(key = vmKey) {
            // The factory object is invoked with the CreationExtras receiver to build the
            // ViewModel.
            YearViewModelFactory(vehicleApi, customerId, vinCam, localVinStore)(this)
        }
        // Reference inequality catches a rebuilt slot when the keyed ViewModel outlived the
        // remember that made its old one.
        if (vm.scanner !== vinCam) {
            vm.scanner.lastScan.complete(null)
            vm.scanner = vinCam
            // Clearing started lets the form's open logic run again for the swapped-in slot.
            vm.started = false
        }
        val state = vm.uiState

        // onBack lets the ViewModel handle back within the wizard first; navigation leaves the
        // screen only when back() returns false.
        VehicleForm(
            state = state,
            onPlate = vm::onPlate,
            onMake = vm::onMake,
            onModel = vm::onModel,
            onYear = vm::onYear,
            onNickname = vm::onNickname,
            onVin = vm::onVin,
            onScan = vm::scan,
            onDecode = vm::decode,
            onSave = vm::save,
            onBack = { if (!vm.back()) navController.navigateUp() },
            onNextVin = vm::next,
            onSkipVin = vm::skipVin,
            onAddPlateDetails = vm::addPlateDetails,
            onOpen = vm::openScanner,
            onMakeSearch = vm::searchMakes,
            onLoadModels = vm::loadModels,
            onReadFromCar = vm::readFromCar,
            onVinContinue = vm::continueAfterRead,
            scanner = {
                vinCam.Content()
            },
        )

        // Once saved, leave the wizard.
        LaunchedEffect(vm.uiState.saved) {
            // saved is compared with true, so a null or false value keeps the screen; the effect
            // runs again each time saved changes.
            if (vm.uiState.saved == true) navController.popBackStack()
        }
    }
}
