/*
 * Shows one customer's details and vehicles, with a full-screen plate editor that can be laid over
 * them. CustomerScreen connects a CustomerEditViewModel to the stateless CustomerContent by
 * passing its uiState and method references as callbacks, and reloads data when the lifecycle
 * resumes. CustomerContent draws the Scaffold (top bar, add-vehicle button, body from
 * CustomerScreens) and adds the plate overlay when the state names a vehicle. VehicleItem wraps a
 * VehicleCard in a tagged Surface, and VehicleStatus renders a summary of the last scan, or a
 * never-scanned note when there is none.
 */
package app.auth.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.garage.CustomerVehicle
import app.garage.LastScan
import app.ui.theme.IsolatedText
import app.ui.theme.LocalAppColors
import app.ui.theme.LocalAppStyles
import app.ui.theme.MinTouchTarget
import app.advanced.TimestampFormat
import app.vehicle.AddVehicleButton
import app.vehicle.BackNavigationTopBar
import app.vehicle.CustomerEditViewModel
import app.vehicle.CustomerFormState
import app.vehicle.CustomerScreens
import app.vehicle.DetailUiState
import app.vehicle.PlateStep
import app.vehicle.VehicleCard
import java.time.ZoneId
import net.mivalin.elmbridge.R

@Composable
fun CustomerScreen(
    viewModel: CustomerEditViewModel,
    onBack: () -> Unit,
    onScan: (Long) -> Unit,
    onAddVehicle: () -> Unit,
    onOpenVehicle: (Long) -> Unit,
    onOpenSettings: () -> Unit,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Reload the customer whenever the screen returns to the foreground.
    DisposableEffect(lifecycle, viewModel) {
        // Only ON_RESUME triggers a load; every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.load()
        }
        // Adding an observer to an already resumed lifecycle replays events up to the current
        // state, so load() also runs right after the first composition, not only on later returns.
        lifecycle.addObserver(observer)
        // Removing the observer when the effect's keys change or the screen leaves composition
        // stops a discarded screen from calling load() and keeps it from holding on to the view
        // model.
        onDispose { lifecycle.removeObserver(observer) }
    }

    // uiState is read during composition and handed down whole, and every user action goes back to
    // the view model through a method reference, so CustomerContent holds no state of its own
    // apart from the remembered form state inside the overlay.
    CustomerContent(
        state = viewModel.uiState,
        onBack = onBack,
        onScan = onScan,
        onAddVehicle = onAddVehicle,
        onRetry = viewModel::load,
        onOpenPlate = viewModel::openPlate,
        onPlateChange = viewModel::onPlate,
        onDismissPlate = viewModel::dismissPlate,
        onSavePlate = viewModel::savePlate,
        onOpenVehicle = onOpenVehicle,
        onOpenSettings = onOpenSettings,
    )
}

@Composable
internal fun CustomerContent(
    state: DetailUiState,
    onBack: () -> Unit,
    onScan: (Long) -> Unit,
    onAddVehicle: () -> Unit,
    onRetry: () -> Unit,
    onOpenPlate: (Long) -> Unit,
    onPlateChange: (String) -> Unit,
    onDismissPlate: () -> Unit,
    onSavePlate: () -> Unit,
    onOpenVehicle: (Long) -> Unit,
    onOpenSettings: () -> Unit,
) {
    val plateDraft = state.plateDraft
    val styles = LocalAppStyles.current
    val context = LocalContext.current
    // The share text is resolved here in composition and passed to CustomerScreens as a plain
    // string along with the context.
    val shareMessage = stringResource(R.string.cust_message_share)
    val customer = state.customer
    // Box stacks its children, so the plate overlay, composed after the Scaffold, is drawn over
    // it.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.testTag("customer-detail"),
            topBar = {
                BackNavigationTopBar(customer = customer, onBack = onBack, onOpenSettings = onOpenSettings)
            },
            floatingActionButton = {
                AddVehicleButton(customer = customer, styles = styles, onClick = onAddVehicle)
            },
        ) { padding ->
            CustomerScreens(
                state = state,
                customer = customer,
                onRetry = onRetry,
                context = context,
                message = shareMessage,
                onScan = onScan,
                onOpenPlate = onOpenPlate,
                onOpenVehicle = onOpenVehicle,
                contentPadding = padding,
            )
        }

        // Only whether plateVehicleId is null matters here; the id is not read in this composable.
        if (state.plateVehicleId != null) {
            // The opaque surface background with a rectangle shape hides the Scaffold underneath.
            // Safe-drawing insets are applied before the 16dp padding, so the content stays clear
            // of system bars plus a margin.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface, RectangleShape)
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(16.dp)
                    .testTag("plate-dialog"),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.cust_plate_title),
                    style = MaterialTheme.typography.headlineSmall,
                )
                OutlinedTextField(
                    value = plateDraft,
                    onValueChange = onPlateChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = MinTouchTarget)
                        .testTag("plate-field"),
                    textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
                    singleLine = true,
                )
                // The offline notice is only informational and does not feed into canSave below.
                if (state.isOffline) {
                    Text(
                        text = stringResource(R.string.cust_offline),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // Saving needs a non-blank draft and no save in progress: a draft of "  " disables
                // the button, and so does "AB12" while isSaving is true.
                val canSave = plateDraft.isNotBlank() && !state.isSaving
                Button(
                    onClick = onSavePlate,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = MinTouchTarget)
                        .testTag("plate-save"),
                    enabled = canSave,
                ) {
                    Text(stringResource(R.string.act_save))
                }
                TextButton(
                    onClick = onDismissPlate,
                    modifier = Modifier
                        .heightIn(min = MinTouchTarget)
                        .testTag("plate-cancel"),
                ) {
                    Text(stringResource(R.string.act_cancel))
                }
                // This form state survives recomposition while the overlay is shown and is created
                // anew each time the overlay enters composition. It is separate from plateDraft.
                val formState = remember { CustomerFormState() }
                Text(
                    text = stringResource(R.string.veh_step_plate),
                    modifier = Modifier.testTag("add-step-plate"),
                    style = MaterialTheme.typography.labelLarge,
                )
                // PlateStep gets the same onPlateChange and onSavePlate callbacks and the same
                // isSaving flag as the field and button above, so edits made through it go to the
                // same view model handlers.
                PlateStep(formState, onPlateChange, onSavePlate, state.isSaving, true, Modifier, false)
            }
        }
    }
}

@Composable
internal fun VehicleItem(
    vehicle: CustomerVehicle,
    onScan: (Long) -> Unit,
    onOpenPlate: (Long) -> Unit,
    onOpenVehicle: (Long) -> Unit,
) {
    val styles = LocalAppStyles.current
    val colors = LocalAppColors.current
    // The "vehicle-<id>" tag lets UI tests find the card for one vehicle.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle-" + vehicle.id),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 1.dp,
    ) {
        VehicleCard(
            vehicle = vehicle,
            onOpenVehicle = onOpenVehicle,
            onScan = onScan,
            styles = styles,
            onOpenPlate = onOpenPlate,
            colors = colors,
        )
    }
}

@Composable
internal fun VehicleStatus(vehicleId: Long, lastScan: LastScan?) {
    val colors = LocalAppColors.current
    // Without a last scan, only the never-scanned text is shown and the function returns early.
    if (lastScan == null) {
        Text(
            text = stringResource(R.string.cust_never_scanned),
            modifier = Modifier.testTag("vehicle-never-$vehicleId"),
            color = colors.muted,
        )
        return
    }
    val faultCount = lastScan.faultCount
    // A count above zero uses the formatted count string, for example 3 gives cust_fault_count
    // with 3 and the warning color. Zero or any lower value shows the no-faults text in the
    // success color.
    val faultText = if (faultCount > 0) {
        stringResource(R.string.cust_fault_count, faultCount)
    } else {
        stringResource(R.string.cust_no_faults)
    }
    // The scan time is formatted in the device's current default zone, and the timestamp is left
    // out when the result is blank.
    val formattedAt = TimestampFormat.formatForZone(lastScan.at, ZoneId.systemDefault())
    val statusColor = if (faultCount > 0) colors.warning else colors.success

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = faultText,
            modifier = Modifier.testTag("vehicle-faults-$vehicleId"),
            color = statusColor,
        )
        if (formattedAt.isNotBlank()) {
            IsolatedText(formattedAt)
        }
        // mil is compared with true, so both null and false hide the indicator.
        if (lastScan.mil == true) {
            Text(
                text = stringResource(R.string.cust_mil),
                modifier = Modifier.testTag("vehicle-mil-$vehicleId"),
                color = colors.danger,
            )
        }
    }
}
