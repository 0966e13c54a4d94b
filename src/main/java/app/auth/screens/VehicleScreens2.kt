/*
 * Composables for one vehicle's scan history and the detail of a chosen scan. VehicleHistoryRoute
 * reads state from a ScanViewModel and turns its load, openScan, closeDetail and loadMore calls
 * into callbacks for VehicleHistoryScreen. VehicleHistoryScreen builds the scaffold with a back
 * button and an optional overflow menu, and hands the body to VehicleDetailsContent.
 * HistoryContent draws the list with loading, error and empty states, one ScanRow per scan.
 * ScanDetail draws the selected scan with one FaultItem card per fault. State only flows down, and
 * user actions only flow back up through the callbacks.
 */
package app.auth.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.scan.FaultLine as Fault
import app.garage.ScanSummary
import app.advanced.TimestampFormat
import app.ui.theme.AccentColors
import app.ui.theme.Dimens
import app.ui.theme.LocalBrandColors
import app.ui.theme.InfoChip
import app.ui.theme.Label
import app.ui.theme.LocalAppColors
import app.vehicle.PastScanSection
import app.vehicle.ScanResultContent
import app.vehicle.ScanViewModel
import app.vehicle.VehicleHeading
import app.vehicle.VehicleHistoryUiState
import app.vehicle.VehicleDetailsContent
import app.vehicle.milOn
import app.vehicle.scannedAt
import app.vehicle.title
import net.mivalin.elmbridge.R
import java.time.ZoneId

/**
 * Draws one fault as a full-width card. Any severity other than exactly "fix_now" or "soon" gets
 * the later colours, including unknown values and values in other letter case.
 */
@Composable
internal fun FaultItem(fault: Fault) {
    val colors = LocalAppColors.current
    // The severity picks the ink and the background of the card.
    val (ink, background) = when (fault.severity) {
        "fix_now" -> colors.fixNowInk to colors.fixNowContainer
        "soon" -> colors.soonInk to colors.soonContainer
        else -> colors.laterInk to colors.laterContainer
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = background,
    ) {
        ScanResultContent(fault, ink)
    }
}

/**
 * The when branches are tested in order, so the spinner, error and empty states appear only while
 * the list is empty. Once scans exist, a reload or a failure keeps the list on screen.
 */
@Composable
internal fun HistoryContent(
    state: VehicleHistoryUiState,
    onRetry: () -> Unit,
    onOpenScan: (Long) -> Unit,
    onLoadMore: () -> Unit,
) {
    val scans = state.scans
    when {
        state.loading && scans.isEmpty() -> {
            CircularProgressIndicator(
                modifier = Modifier
                    .testTag("history-loading")
                    .padding(16.dp),
            )
        }
        // When loading and error are both set on an empty list, the spinner branch above wins. The
        // error text and retry button appear only after loading stops.
        state.error && scans.isEmpty() -> {
            Text(stringResource(R.string.cust_offline))
            Button(
                onClick = onRetry,
                modifier = Modifier
                    .testTag("history-retry")
                    .heightIn(min = Dimens.spaceXl),
            ) { Icon(Icons.Default.Refresh, contentDescription = null) }
        }
        scans.isEmpty() -> {
            Text(
                text = stringResource(R.string.veh_history_empty),
                modifier = Modifier.testTag("history-empty"),
            )
        }
        else -> {
            // Sorts newest first by parsed seconds, then nanoseconds, then id. Two scans in the
            // same second with nanos 500 and 100 put the 500 one first, and identical times put
            // the higher id first. A timestamp that parseInstant cannot read gives a null key, and
            // the descending order puts it after every parsed one.
            val ordered = scans.sortedWith(compareByDescending<ScanSummary> {
                TimestampFormat.parseInstant(it.scannedAt)?.epochSecond
            }.thenByDescending { TimestampFormat.parseInstant(it.scannedAt)?.nano }.thenByDescending { it.id })
            LazyColumn(
                modifier = Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .testTag("history-list"),
            ) {
                // Rows are keyed by scan id, so each row keeps its identity when the order
                // changes. LazyColumn rejects duplicate keys, so ids must be unique within the
                // list.
                items(
                    items = ordered,
                    key = { it.id },
                ) { scan -> ScanRow(scan = scan, onOpen = onOpenScan) }
                // The load-more button always follows the last row. It is disabled while any load
                // is running, so onLoadMore is not called again until the current load finishes.
                item {
                    TextButton(
                        onClick = onLoadMore,
                        enabled = !state.loading,
                        modifier = Modifier.testTag("history-next"),
                    ) { Text(stringResource(R.string.veh_history_next)) }
                }
            }
        }
    }
}

/**
 * One clickable row per scan that passes the scan id to onOpen. Its test tags include the id so
 * each row and field can be found separately.
 */
@Composable
internal fun ScanRow(
    scan: ScanSummary,
    onOpen: (Long) -> Unit,
) {
    val colors = LocalAppColors.current
    Column(
        modifier = Modifier
            .testTag("scan-row-${scan.id}")
            .fillMaxWidth()
            .heightIn(min = Dimens.spaceXl)
            .clickable { onOpen(scan.id) }
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The time is shown in the device's current default zone, so the same scan can read
        // differently after a zone change.
        Label(
            text = TimestampFormat.formatForZone(scan.scannedAt, ZoneId.systemDefault()),
            modifier = Modifier.testTag("scan-time-${scan.id}"),
        )
        // The mechanic line is skipped when the mechanic, their name, or a blank name is missing.
        val mechanic = scan.mechanic?.name?.takeIf(String::isNotBlank)
        if (mechanic != null) {
            Text(
                text = stringResource(R.string.veh_mechanic, mechanic),
                modifier = Modifier.testTag("scan-mechanic-${scan.id}"),
            )
        }
        // The first faultCount selects the plural form and the second fills in the number. A count
        // of zero uses the neutral colour and any positive count uses the danger colour.
        Text(
            text = pluralStringResource(R.plurals.veh_faults, scan.faultCount, scan.faultCount),
            modifier = Modifier.testTag("scan-faults-${scan.id}"),
            color = if (scan.faultCount > 0) colors.danger else colors.neutral,
        )
        Text(
            text = stringResource(if (scan.milOn) R.string.veh_mil_on else R.string.veh_mil_off),
            modifier = Modifier.testTag("scan-mil-${scan.id}"),
            color = if (scan.milOn) colors.danger else colors.neutral,
        )
    }
}

/**
 * Wraps text in an InfoChip and gives the text the given test tag.
 */
@Composable
internal fun TaggedText(text: String, tag: String) {
    InfoChip {
        Text(text = text, modifier = Modifier.testTag(tag))
    }
}

/**
 * The loaded detail, the spinner and the error block are each shown on their own condition. A
 * reload can therefore show a spinner or an error beneath a detail that is still displayed from
 * before.
 */
@Composable
internal fun ScanDetail(
    state: VehicleHistoryUiState,
    onOpenScan: (Long) -> Unit,
    modifier: Modifier,
) {
    val detail = state.detail
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("scan-detail"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.scan_result_title),
            style = MaterialTheme.typography.headlineSmall,
        )
        if (detail != null) PastScanSection(detail)
        if (state.detailLoading) {
            CircularProgressIndicator(modifier = Modifier.testTag("detail-loading"))
        }
        if (state.detailError) {
            Text(stringResource(R.string.cust_offline))
            // Retry opens the selected scan again by its id. If no scan is selected, the tap does
            // nothing.
            Button(
                onClick = { state.selectedScanId?.let(onOpenScan) },
                modifier = Modifier
                    .testTag("detail-retry")
                    .heightIn(min = Dimens.spaceXl),
            ) { Icon(Icons.Default.Refresh, contentDescription = null) }
        }
        detail?.faults?.forEach { fault -> FaultItem(fault) }
        // The no-faults message needs a loaded detail with an empty list. While detail is still
        // null, neither faults nor this message are shown.
        if (detail != null && detail.faults.isEmpty()) {
            Text(stringResource(R.string.scan_faults_none))
        }
    }
}

/**
 * Shows the vehicle title, then either the plate or a button to add one, then the VIN when one is
 * present.
 */
@Composable
internal fun VehicleHeader(heading: VehicleHeading, onAddPlate: () -> Unit) {
    val colors = LocalAppColors.current
    Text(
        text = heading.title,
        modifier = Modifier.testTag("vehicle-heading"),
        style = MaterialTheme.typography.headlineSmall,
    )
    // A blank or whitespace-only plate counts as missing and shows the add-plate button instead of
    // a chip.
    if (heading.plate.isBlank()) {
        TextButton(
            onClick = onAddPlate,
            modifier = Modifier
                .testTag("add-plate")
                .heightIn(min = Dimens.spaceXl),
            colors = ButtonDefaults.textButtonColors(contentColor = colors.accent),
        ) {
            Text(stringResource(R.string.veh_add_plate))
        }
    } else {
        TaggedText(text = heading.plate, tag = "vehicle-plate")
    }
    // The VIN chip appears only for a VIN that is both non-null and not blank.
    heading.vin?.takeIf { !it.isBlank() }?.let { vin ->
        TaggedText(text = vin, tag = "vehicle-vin")
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun VehicleHistoryScreen(
    state: VehicleHistoryUiState,
    onBack: () -> Unit,
    onScan: () -> Unit,
    onAddPlate: () -> Unit,
    onRetry: () -> Unit,
    onOpenScan: (Long) -> Unit,
    onCloseDetail: () -> Unit,
    onLoadMore: () -> Unit,
    onSignOut: (() -> Unit)?,
    onSecondaryAction: (() -> Unit)?,
    onEdit: () -> Unit,
) {
    // testTagsAsResourceId exposes the test tags below this node as resource ids for UI automation
    // tools.
    Scaffold(
        modifier = Modifier
            .testTag("vehicle-history")
            .semantics { testTagsAsResourceId = true },
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    // Back leaves the open scan first, then the screen.
                    IconButton(onClick = if (state.selectedScanId != null) onCloseDetail else onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = { if (onSignOut != null) OverflowMenu(onSignOut = onSignOut) },
            )
        },
    ) { pad ->
        // The detail pane takes over while a scan is open, even before its detail arrives.
        VehicleDetailsContent(
            state, onOpenScan, onScan, AccentColors(LocalBrandColors.current.accent, MaterialTheme.colorScheme.onPrimary),
            onEdit, onRetry, onLoadMore,
            onSecondaryAction ?: {}, onAddPlate,
        )(pad)
    }
}

@Composable
fun VehicleHistoryRoute(
    viewModel: ScanViewModel,
    onBack: () -> Unit,
    onScan: () -> Unit,
    onAddPlate: () -> Unit,
    onSignOut: (() -> Unit)?,
    onSecondaryAction: (() -> Unit)?,
    onEdit: () -> Unit,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Reloads the history whenever the screen comes back to the foreground.
    DisposableEffect(lifecycle, viewModel) {
        // Adding an observer to a lifecycle that has already started replays ON_START to it. The
        // first display therefore triggers a load, as well as each later return to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) viewModel.load()
        }
        lifecycle.addObserver(observer)
        // The observer is removed when the effect leaves composition. The effect also runs again,
        // with a new observer, when the lifecycle or the view model changes.
        onDispose { lifecycle.removeObserver(observer) }
    }
    VehicleHistoryScreen(
        state = viewModel.uiState,
        onBack = onBack,
        onScan = onScan,
        onAddPlate = onAddPlate,
        onRetry = { viewModel.load() },
        onOpenScan = { id -> viewModel.openScan(id) },
        onCloseDetail = { viewModel.closeDetail() },
        onLoadMore = { viewModel.loadMore() },
        onSignOut = onSignOut,
        onSecondaryAction = onSecondaryAction,
        onEdit = onEdit,
    )
}

@Composable
internal fun OverflowMenu(onSignOut: () -> Unit) {
    // Plain remember keeps the open flag only while this composable stays in composition. It is
    // not saved when the activity is recreated.
    val open = remember { mutableStateOf(false) }
    IconButton(
        onClick = { open.value = true },
        modifier = Modifier
            .testTag("vehicle-overflow")
            .size(48.dp),
    ) { Text("\u22ee") }
    DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
        // The item closes the menu first and then calls onSignOut.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.set_sign_out), color = LocalAppColors.current.danger) },
            onClick = {
                open.value = false
                onSignOut()
            },
        )
    }
}
