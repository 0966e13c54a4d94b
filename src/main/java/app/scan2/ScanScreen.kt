/*
 * Renders the vehicle-scan screen and its sub-views from a ReaderViewModel's state. ScanScreen
 * gets or creates the view model under a per-vehicle key, keeps its reader list current, abandons
 * any live scan when the lifecycle stops, and collects uiState. It passes that state and the
 * model's actions to ScanRoot, which wraps the imported ScanContent in pull-to-refresh. The
 * remaining composables each render one piece of ScanState: the idle search and bay list, car
 * rows, the context line, progress, failure, and the kept result. State flows down from the view
 * model, and user actions flow back up only through the callbacks.
 */
package app.scan2

import android.content.Intent
import android.provider.Settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import app.scan.BluetoothReaderChecker
import app.scan.JobQueue
import app.scan.ReaderChoice
import app.scan.ReaderConfig
import app.scan.ReaderMode
import app.scan.ReaderViewModel
import app.scan.ScanCar
import app.scan.ScanResultContent
import app.scan.ScanScreen as ScanContent
import app.scan.ScanPrefs
import app.scan.ScanRepository
import app.scan.ScanState
import app.scan.TransportCoroutine
import app.ui.theme.IsolatedText
import app.ui.theme.LocalAppColors
import app.ui.theme.MinButtonHeight
import app.ui.theme.wrapWithIsolates

import java.util.Locale

import net.mivalin.elmbridge.R

@Composable
fun ScanScreen(
    vehicleId: Long? = null,
    onBack: (() -> Unit)?,
    directory: ScanRepository,
    saver: JobQueue,
    memory: ScanPrefs,
    links: BluetoothReaderChecker,
    readers: List<ReaderConfig>,
    transport: TransportCoroutine,
    onPick: ((ScanCar) -> Unit)? = null,
    onSaved: () -> Unit,
) {
    // The key is "scan-" plus the vehicle id, or "tab" when there is none, so each vehicle gets
    // its own model and the id-less screen shares one. The factory lambda runs only when no model
    // exists under that key, so it captures the first readers list it sees.
    val model = viewModel<ReaderViewModel>(
        key = "scan-${vehicleId ?: "tab"}",
    ) { ReaderViewModel(links, transport, directory, memory, saver, vehicleId, readers) }
    // The factory does not run again after creation, so a changed readers list reaches an existing
    // model only through this assignment.
    LaunchedEffect(readers) { model.readers = readers }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keying on both lifecycle and model re-registers the observer if either one is replaced.
    // onDispose removes it, so a stale observer cannot keep calling a discarded model.
    DisposableEffect(lifecycle, model) {
        // ON_STOP, for example when the app goes to the background, ends any live scan instead of
        // leaving it running unseen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) model.abandonLiveScan()
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Each new uiState value recomposes everything below with the latest ScanState.
    val state by model.uiState.collectAsState()
    // Without a caller-supplied handler, selecting falls back to leaving the screen.
    val select: (ScanCar) -> Unit = onPick ?: { onBack?.invoke() }
    // The wiring crosses names: the caller's onBack travels as onScan, while ScanRoot's onBack is
    // model.refresh, which pull-to-refresh also calls. onClose abandons the live scan before
    // leaving the screen.
    ScanRoot(
        state = state,
        vehicleId = vehicleId,
        onScan = onBack,
        onQuery = model::query,
        onPick = model::pick,
        onWifi = model::wifi,
        onChoose = model::choose,
        onRetry = model::retry,
        onAnotherReader = model::anotherReader,
        onMileage = model::mileage,
        onKeep = model::keep,
        onAnotherCar = model::anotherCar,
        onBack = model::refresh,
        memory = memory,
        onSelect = select,
        onDone = onSaved,
        onClose = { model.abandonLiveScan(); onBack?.invoke() },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanRoot(
    state: ScanState,
    vehicleId: Long? = null,
    onScan: (() -> Unit)?,
    onQuery: (String) -> Unit,
    onPick: (ScanCar) -> Unit,
    onWifi: (String) -> Unit,
    onChoose: (ReaderChoice) -> Unit,
    onRetry: () -> Unit,
    onAnotherReader: () -> Unit,
    onMileage: (String) -> Unit,
    onKeep: () -> Unit,
    onAnotherCar: () -> Unit,
    onBack: () -> Unit,
    memory: ScanPrefs,
    onSelect: (ScanCar) -> Unit,
    onDone: () -> Unit,
    onClose: () -> Unit,
) {
    // Test tag that tells a vehicle-bound screen, such as "scan-vehicle-7", apart from the id-less
    // root.
    val tag = if (vehicleId != null) "scan-vehicle-$vehicleId" else "scan-root"
    // Busy only in the Connecting or Reading steps. Every other step counts as idle for
    // ScanContent.
    val busy = state.step == ReaderMode.Connecting || state.step == ReaderMode.Reading
    PullToRefreshBox(
        isRefreshing = state.bayRefreshing,
        onRefresh = onBack,
        modifier = Modifier
            .fillMaxSize()
            .testTag(tag),
    ) {
        // Arguments are positional, and several share the type () -> Unit. Their order must match
        // ScanContent's parameter list exactly, or callbacks would be routed to the wrong actions
        // without any compile error.
        ScanContent(
            onScan, busy, onClose, state, onAnotherCar, onQuery, onPick, onBack, onWifi,
            onChoose, memory, onRetry, onAnotherReader, onMileage, onKeep, onSelect, onDone,
        )
    }
}

@Composable
fun KeptContent(
    state: ScanState,
    onMileage: (String) -> Unit,
    onKeep: () -> Unit,
    onAnotherCar: () -> Unit,
    onSelect: (ScanCar) -> Unit,
    onDone: () -> Unit,
) {
    // The result callback receives something holding a nullable car. A null car is ignored, and a
    // non-null one is passed to onSelect.
    ScanResultContent(state, onMileage, onKeep, onAnotherCar, { it.car?.let(onSelect) }, onDone)
}

/** Joins name, plate, VIN and customer with middle dots for the scan-context line. */
@Composable
fun ScanContextLine(car: ScanCar) {
    val plate = car.plate
    val vin = car.vin
    // A blank display name falls back to a resource string built from the car id.
    val displayName = car.displayName()
        .ifBlank { stringResource(R.string.scan_vehicle_fallback, car.id) }
    // A name that merely repeats the trimmed plate or VIN is wrapped with isolates, as those bits
    // are, so it keeps its direction inside mixed-direction text.
    val title = if (displayName == plate.trim() || displayName == vin?.trim()
    ) displayName.wrapWithIsolates() else displayName
    // The plate is left out when it is empty or identical to the title. For example, name "AB12"
    // with plate " AB12 " gives no plate bit, so nothing appears twice.
    val plateBit = plate.trim().takeIf { it.isNotEmpty() && it != displayName }
    val vinBit = vin?.trim()?.takeIf { it.isNotEmpty() && it != displayName }
    // The customer name is the only bit appended without isolate wrapping.
    val customerBit = car.customerName.trim().takeIf { it.isNotEmpty() }
    // Bits are joined with " · " in a fixed order. For name "Golf", plate "AB12", no VIN and a
    // blank customer, the result is "Golf · AB12" with the plate isolated.
    val contextBits = buildString {
        append(title)
        plateBit?.let { append(" · ").append(it.wrapWithIsolates()) }
        vinBit?.let { append(" · ").append(it.wrapWithIsolates()) }
        customerBit?.let { append(" · ").append(it) }
    }
    Text(
        text = stringResource(R.string.scan_context, contextBits),
        modifier = Modifier.testTag("scan-context"),
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
fun IdleContent(
    state: ScanState,
    onQuery: (String) -> Unit,
    onPick: (ScanCar) -> Unit,
    onRetry: () -> Unit,
) {
    Text(
        text = stringResource(R.string.scan_empty_title),
        modifier = Modifier.testTag("scan-title"),
        style = MaterialTheme.typography.headlineMedium,
    )
    Text(stringResource(R.string.scan_empty_body), style = MaterialTheme.typography.bodyLarge)
    OutlinedTextField(
        value = state.query,
        onValueChange = onQuery,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = MinButtonHeight)
            .testTag("scan-search"),
        label = { Text(stringResource(R.string.scan_search_placeholder)) },
        singleLine = true,
    )
    Text(
        text = stringResource(R.string.scan_bay_today),
        modifier = Modifier.testTag("scan-bay"),
        style = MaterialTheme.typography.titleLarge,
    )
    // A blank query shows the bay list. Any other query shows search results.
    val cars = if (state.query.isBlank()) state.bay else state.results
    val queryIsEmpty = state.query.isBlank()
    // The full-screen loading and error states apply only to the bay view with nothing to show.
    // Once cars are cached, they stay visible during a reload or failure.
    val showLoading = queryIsEmpty && state.bayLoading && cars.isEmpty()
    val showError = queryIsEmpty && state.bayError && cars.isEmpty()
    // When loading and error are both set on an empty bay, loading wins because it is checked
    // first.
    when {
        showLoading -> {
            CircularProgressIndicator(modifier = Modifier.testTag("scan-bay-loading"))
            Text(stringResource(R.string.scan_bay_loading))
        }
        showError -> {
            Text(
                text = stringResource(R.string.scan_bay_error),
                modifier = Modifier.testTag("scan-bay-error"),
                style = MaterialTheme.typography.titleLarge,
            )
            Button(
                onClick = onRetry,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = MinButtonHeight)
                    .testTag("scan-bay-retry"),
            ) { Text(stringResource(R.string.scan_try_again)) }
        }
        else -> {
            // A bay error with cars still listed adds a retry button above the stale list instead
            // of replacing it.
            if (queryIsEmpty && state.bayError) {
                Button(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = MinButtonHeight)
                        .testTag("scan-bay-retry"),
                ) { Text(stringResource(R.string.scan_try_again)) }
            }
            // The empty message and its tag depend on whether the list shown is the bay or the
            // search results.
            if (cars.isEmpty()) {
                Text(
                    text = stringResource(
                        if (queryIsEmpty) R.string.scan_no_bay else R.string.scan_no_matches,
                    ),
                    modifier = Modifier.testTag(
                        if (queryIsEmpty) "scan-bay-empty" else "scan-no-matches",
                    ),
                )
            }
            // Every car is composed eagerly in the parent layout. No lazy list is used here.
            cars.forEach { car -> CarRow(car, onPick) }
        }
    }
}

@Composable
fun CarRow(car: ScanCar, onPick: (ScanCar) -> Unit) {
    val id = car.id
    val plate = car.plate
    val displayName = car.displayName()
        .ifBlank { stringResource(R.string.scan_vehicle_fallback, id) }
    // clickable comes before padding, so the vertical padding is part of the touch area. heightIn
    // keeps each row at least MinButtonHeight tall.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = MinButtonHeight)
            .testTag("scan-car-$id")
            .clickable { onPick(car) }
            .padding(vertical = 8.dp),
    ) {
        // A name that just repeats the plate or VIN is wrapped the same way they are.
        Text(
            text = if (displayName == plate.trim() ||
                displayName == car.vin?.trim()
            ) displayName.wrapWithIsolates() else displayName,
            style = MaterialTheme.typography.titleMedium,
        )
        // The untrimmed plate is shown, and only when it is not blank.
        if (!plate.isBlank()) {
            IsolatedText(text = car.plate, modifier = Modifier.testTag("plate-$id"))
        }
        if (!car.customerName.isBlank()) Text(car.customerName)
    }
}

@Composable
fun ScanProgress(state: ScanState, onStop: () -> Unit) {
    // Every step other than Connecting shows the reading title.
    Text(
        text = stringResource(
            if (state.step == ReaderMode.Connecting) R.string.scan_connecting
            else R.string.scan_reading,
        ),
        modifier = Modifier.testTag("scan-progress-title"),
        style = MaterialTheme.typography.headlineMedium,
    )
    // With no checklist entries there is no percentage to show, so the bar is indeterminate and
    // only the live command details appear.
    if (state.progress.isEmpty()) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth().testTag("scan-progress"))
        ProgressCommand(state)
    } else {
        // percent maps to a fraction, for example 45 becomes 0.45.
        LinearProgressIndicator(
            progress = { state.percent / 100f },
            modifier = Modifier.fillMaxWidth().testTag("scan-progress"),
        )
        // ProgressCommand is handed to the checklist as a content slot rather than drawn after it.
        ScanChecklist(state.progress) { ProgressCommand(state) }
        IsolatedText(
            text = stringResource(
                R.string.scan_prog_percent,
                String.format(Locale.US, "%d", state.percent.coerceAtLeast(0)),
            ),
            modifier = Modifier.testTag("scan-percent"),
            style = MaterialTheme.typography.titleMedium,
        )
        // A null or non-positive seconds value hides the time-left line.
        state.secondsLeft?.let { seconds ->
            if (seconds > 0) {
                Text(
                    text = stringResource(
                        R.string.scan_prog_left,
                        String.format(Locale.US, "%d", seconds.coerceAtLeast(0)),
                    ),
                    modifier = Modifier.testTag("scan-left"),
                )
            }
        }
    }
    // Stop is offered in every branch, including indeterminate progress.
    OutlinedButton(
        onClick = onStop,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = MinButtonHeight)
            .testTag("scan-stop"),
    ) { Text(stringResource(R.string.scan_stop)) }
}

@Composable
fun ProgressCommand(state: ScanState) {
    // The command line is skipped when the live command is blank.
    if (!state.liveCommand.isBlank()) {
        IsolatedText(
            text = stringResource(R.string.scan_prog_command, state.liveCommand),
            modifier = Modifier.testTag("scan-live-command"),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Both row items are optional, so the row can compose with no children.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (state.liveSeconds > 0) {
            IsolatedText(
                text = stringResource(R.string.scan_prog_elapsed, state.liveSeconds),
                modifier = Modifier.testTag("scan-elapsed"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Drawn in the theme's pending colour while the live command is waiting.
        if (state.liveWaiting) {
            Text(
                text = stringResource(R.string.scan_prog_waiting),
                modifier = Modifier.testTag("scan-waiting"),
                color = LocalAppColors.current.pending,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
fun ScanFailed(
    state: ScanState,
    onRetry: () -> Unit,
    onAnotherReader: () -> Unit,
) {
    // The details toggle lives only as long as this composable stays in composition and starts
    // collapsed each time it re-enters.
    val showTech = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    Text(
        text = stringResource(R.string.scan_failed),
        modifier = Modifier.testTag("scan-failed"),
        style = MaterialTheme.typography.headlineMedium,
    )
    if (state.progress.isNotEmpty()) ScanChecklist(state.progress)
    // Only the first non-blank line of the error is shown, trimmed. For example, "\n
    // timeout\ntrace" gives "timeout", capped at one line.
    val reason = state.error?.lines()?.firstOrNull { it.isNotBlank() }?.trim().orEmpty()
    if (reason.isNotEmpty()) {
        Text(text = reason, modifier = Modifier.testTag("scan-reason"), maxLines = 1)
    }
    // When Bluetooth is off, an extra button opens the system Bluetooth settings screen through an
    // activity intent.
    if (state.bluetoothOff) {
        val context = androidx.compose.ui.platform.LocalContext.current
        Button(
            onClick = {
                context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight)
                .testTag("scan-bluetooth-off"),
        ) { Text(stringResource(R.string.scan_turn_on_bluetooth)) }
    }
    // Retry and another-reader are offered on every failure, whatever the reason.
    Button(
        onClick = onRetry,
        modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight)
            .testTag("scan-retry"),
    ) { Text(stringResource(R.string.scan_try_again)) }
    Button(
        onClick = onAnotherReader,
        modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight)
            .testTag("scan-another-reader"),
    ) { Text(stringResource(R.string.scan_another_reader)) }
    // Adapter notes appear in a muted small style, and only when non-blank.
    if (!state.adapterNotes.isBlank()) {
        Text(
            text = state.adapterNotes,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("scan-adapter-notes"),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // The full trimmed error, which may span many lines, is hidden behind a toggle that appears
    // only when there is text to show.
    val tech = state.error?.trim().orEmpty()
    if (tech.isNotEmpty()) {
        TextButton(
            onClick = { showTech.value = !showTech.value },
            modifier = Modifier.fillMaxWidth().heightIn(min = MinButtonHeight)
                .testTag("scan-tech"),
        ) { Text(stringResource(R.string.scan_check_details)) }
        // Each press flips showTech, which shows or hides the full error body.
        if (showTech.value) {
            IsolatedText(text = tech, modifier = Modifier.testTag("scan-tech-body"))
        }
    }
}
