/*
 * Composables for the customer screens. The add-customer form is a scaffold whose field callbacks
 * are handed on to CustomerScreens, and its labels and button texts are composable slot lambdas
 * grouped in objects. Field errors, the detail top bar, the add-vehicle button and the vehicle
 * card complete the set. State flows down as parameters and user actions flow up through callbacks
 * that carry a vehicle id or a save flag. The edit and add-vehicle controls appear only once the
 * CustomerDetail is non-null.
 */
package app.vehicle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.VehicleStatus
import app.garage.CustomerDetail
import app.garage.CustomerVehicle
import app.ui.theme.AppColors
import app.ui.theme.AppTypography
import app.ui.theme.Dimens
import app.ui.theme.IsolatedText
import app.ui.theme.LocalAppColors
import net.mivalin.elmbridge.R

/**
 * The add-customer screen: a top bar with the title and a close button over the form of
 * [CustomerScreens] (its first mode). [onSave] hears true from "save and add vehicle", false from
 * "save".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddCustomerForm(
    state: AddCustomerUiState,
    onName: (String) -> Unit,
    onPhone: (String) -> Unit,
    onEmail: (String) -> Unit,
    onNotes: (String) -> Unit,
    onConsent: (Boolean) -> Unit,
    onClose: () -> Unit,
    onSave: (Boolean) -> Unit,
) {
    // The app colours are read here, where the composition local is available, and passed on to
    // CustomerScreens as a parameter.
    val colors = LocalAppColors.current
    // CustomerScreens(...) returns a function of the scaffold's inner padding, which is called at
    // once so the form is laid out below the top bar; its arguments go by position, with colors
    // between onNotes and onConsent.
    Scaffold(
        modifier = Modifier.testTag("add-customer-form"),
        topBar = {
            TopAppBar(
                title = AddCustomerSlots.title,
                navigationIcon = {
                    IconButton(onClick = onClose, modifier = Modifier.testTag("add-close")) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cust_close))
                    }
                },
            )
        },
    ) { padding ->
        CustomerScreens(state, onName, onPhone, onEmail, onNotes, colors, onConsent, onSave)(padding)
    }
}

/** The labels, hints and button texts of the add-customer form. */
object AddCustomerSlots {
    /**
     * Each slot calls stringResource only when it is drawn, not when the object is created, so the
     * text follows the current locale.
     */
    val title: @Composable () -> Unit = { Text(stringResource(R.string.cust_new_title)) }
    val nameLabel: @Composable () -> Unit = { Text(stringResource(R.string.cust_full_name)) }
    val phoneLabel: @Composable () -> Unit = { Text(stringResource(R.string.cust_mobile)) }
    val phoneHint: @Composable () -> Unit = { Text(stringResource(R.string.cust_mobile_hint)) }
    val emailLabel: @Composable () -> Unit = { Text(stringResource(R.string.cust_email)) }
    val notesLabel: @Composable () -> Unit = { Text(stringResource(R.string.cust_notes)) }
    val notesPlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.cust_notes_hint)) }
    /**
     * The save slots are RowScope lambdas so they can serve directly as a button's content.
     */
    val saveAndVehicleContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cust_save_and_vehicle)) }
    val saveOnlyContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cust_save_only)) }
}

/** The add-customer form's field errors. */
object CustomerFormHelper {
    /**
     * Nothing for null or no errors. Known fields show their own message, any other field the
     * server's first message; the text is tagged error-<field>.
     */
    @Composable
    fun showFieldError(field: String, errors: List<String>?) {
        // A null list and an empty list both mean the field has no error.
        if (errors == null || errors.isEmpty()) return
        // Name, email and phone always show the app's localised message and ignore the server's
        // text. For example, field "plate" with ["Too long"] shows "Too long", while field "email"
        // with the same list shows cust_error_email.
        val msg = when (field) {
            "name" -> stringResource(R.string.cust_error_name)
            "email" -> stringResource(R.string.cust_error_email)
            "phone" -> stringResource(R.string.cust_error_phone)
            else -> errors.first()
        }
        // A blank first message would draw an empty error line, so nothing is shown for it.
        if (msg.isBlank()) return
        Text(msg, modifier = Modifier.testTag("error-$field"), color = MaterialTheme.colorScheme.error)
    }
}

/** Under the add-customer form: next, the customer's car can be added. */
@Composable
fun ConsentNotice(colors: AppColors) {
    // The notice colour comes from the colors argument rather than a composition local, so the
    // caller chooses the colour set.
    Text(stringResource(R.string.cust_next_hint), modifier = Modifier.padding(16.dp), color = colors.notice)
}

/** The customer detail's button texts. */
object CustomerDetailSlots {
    val retryContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cust_retry)) }
    val callContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cust_call)) }
    val messageContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cust_message)) }
}

/** The search field's placeholder and icon in the customer list. */
object CustomersHomeSlots {
    val searchPlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.cust_search_hint)) }
    /**
     * The icon carries a content description, so accessibility services announce it; the
     * placeholder is plain text.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.customers_search))
    }
}

/** The customer detail's top bar: the customer's name, back, and edit. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackNavigationTopBar(customer: CustomerDetail?, onBack: () -> Unit, onOpenSettings: () -> Unit) {
    // Until the customer loads, the title falls back to the generic cust_detail_title string.
    TopAppBar(
        title = { Text(customer?.name ?: stringResource(R.string.cust_detail_title)) },
        navigationIcon = {
            IconButton(onClick = onBack, modifier = Modifier.testTag("detail-back")) {
                // The auto-mirrored arrow flips under a right-to-left layout, so back points
                // toward the start edge.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
            }
        },
        actions = {
            // Editing needs the customer loaded.
            if (customer != null) {
                IconButton(onClick = onOpenSettings, modifier = Modifier.testTag("edit-customer")) {
                    Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.edit_customer))
                }
            }
        },
    )
}

/** The customer detail's "add vehicle" button, shown once the customer is loaded. */
@Composable
fun AddVehicleButton(customer: CustomerDetail?, styles: AppTypography, onClick: () -> Unit) {
    // Returning early draws no button at all while the customer is null, rather than a disabled
    // one.
    if (customer == null) return
    // Container and content colours come from the AppTypography passed in, which AppTheme builds
    // from the scheme's primary and onPrimary.
    ExtendedFloatingActionButton(
        onClick = onClick,
        modifier = Modifier.testTag("add-vehicle"),
        containerColor = styles.primary,
        contentColor = styles.onPrimary,
    ) { Text(stringResource(R.string.cust_add_vehicle)) }
}

/**
 * One of the customer's vehicles: tapping it opens the vehicle; its status line, and the scan and
 * add-plate buttons (add plate only while it has none).
 */
@Composable
fun VehicleCard(
    vehicle: CustomerVehicle,
    onOpenVehicle: (Long) -> Unit,
    onScan: (Long) -> Unit,
    styles: AppTypography,
    onOpenPlate: (Long) -> Unit,
    colors: AppColors,
) {
    // The id is read once so the click, the callbacks and every test tag on the card refer to the
    // same vehicle.
    val id = vehicle.id
    // clickable comes before padding, so the whole card, including its 12 dp inset, responds to a
    // tap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenVehicle(id) }
            .padding(12.dp)
            .testTag("open-vehicle-$id"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(describeVehicle(vehicle), style = MaterialTheme.typography.titleMedium, color = styles.primary)
        // The plate line shows for a non-blank plate and the add-plate button below shows for a
        // blank one, so exactly one of the two appears.
        if (vehicle.plate.isNotBlank()) {
            IsolatedText(vehicle.plate, modifier = Modifier.testTag("vehicle-plate-$id"))
        }
        // VehicleStatus receives the id and the last scan and draws the status line itself.
        VehicleStatus(id, vehicle.lastScan)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // heightIn with Dimens.minTouchTarget keeps each button at least 48 dp tall; the
            // button texts come from ScanButtonContent.
            OutlinedButton(
                onClick = { onScan(id) },
                modifier = Modifier.heightIn(min = Dimens.minTouchTarget).testTag("scan-vehicle-$id"),
                content = ScanButtonContent.SCAN_BUTTON,
            )
            if (vehicle.plate.isBlank()) {
                OutlinedButton(
                    onClick = { onOpenPlate(id) },
                    modifier = Modifier.heightIn(min = Dimens.minTouchTarget).testTag("add-plate-$id"),
                    content = ScanButtonContent.ADD_PLATE_BUTTON,
                )
            }
        }
    }
}
