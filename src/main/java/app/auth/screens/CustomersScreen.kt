/*
 * Renders the customers tab as a searchable, sortable, paged list in which each customer shows an
 * avatar, the last scan time, a phone number, car or plate chips and the status of the latest
 * scan. CustomersScreen refreshes the view model each time the screen resumes, then passes its
 * state and actions down to CustomersScreenFrame. The frame picks one body for the current state:
 * loading, offline, empty, no matches, or the list. The sort order lives only in this screen's
 * saved state and flows to CustomerFilterBar and CustomerList. CustomerList groups rows by scan
 * day in recent order and requests the next page when its trailing item is composed.
 */
package app.auth.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.vehicle.CustomerDetailViewModel
import app.vehicle.CustomersUiState
import app.vehicle.DateGroupKey
import app.vehicle.SortOrder
import app.vehicle.cars
import app.vehicle.customersTotal
import app.vehicle.displayName
import app.vehicle.name
import app.vehicle.scannedAt
import app.garage.CustomerRow
import net.mivalin.elmbridge.R
import app.ui.theme.LocalBrandColors
import app.ui.theme.LocalStatusColors
import app.ui.theme.MinTouchTarget
import app.ui.theme.Pill
import app.advanced.TimestampFormat.parseInstant as parseTimestamp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Avatar diameter. */
private val AvatarSize = 40.dp

/**
 * Customers tab root: refreshes the list whenever the screen resumes and wires the
 * view model's actions into [CustomersScreenFrame].
 */
@Composable
fun CustomersScreen(
    viewModel: CustomerDetailViewModel,
    onAdd: () -> Unit,
    onOpen: (id: Long) -> Unit,
    onOpenCar: (Long) -> Unit,
) {
    // Adding the observer while the screen is already resumed delivers ON_RESUME immediately. This
    // means the first composition triggers a refresh as well as every later resume.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle, viewModel) {
        // Only ON_RESUME is acted on. Pause, stop and the other events are ignored, so leaving the
        // screen does not cancel or pause anything in the view model.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        lifecycle.addObserver(observer)
        // The observer is removed when the lifecycle or view model changes, or when the screen
        // leaves composition. Without this, an old view model would keep receiving resume events.
        onDispose { lifecycle.removeObserver(observer) }
    }
    val state = viewModel.state

    // Retry and pull-to-refresh both reload through the same refresh call.
    CustomersScreenFrame(
        state = state,
        onQuery = viewModel::onQuery,
        onAdd = onAdd,
        onOpen = onOpen,
        onRetry = viewModel::refresh,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onOpenCar = onOpenCar,
    )
}

/**
 * A stateless frame: everything except the sort order comes in through parameters, so previews and
 * tests can drive each body directly. The opt-in is needed because PullToRefreshBox is an
 * experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomersScreenFrame(
    state: CustomersUiState,
    onQuery: (String) -> Unit,
    onAdd: () -> Unit,
    onOpen: (id: Long) -> Unit,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onOpenCar: (Long) -> Unit,
) {
    // The brand accent colours the add button here and the selected sort chip further down.
    val colors = LocalBrandColors.current
    // Sort order is screen-local and survives configuration changes.
    val sortOrder = rememberSaveable { mutableStateOf(SortOrder.Recent) }
    // The add button has no content description and relies on its test tag. The pull indicator
    // spins only while loading with rows already shown. A first load with no rows uses the
    // full-screen LoadingState, so two spinners never appear together.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = onAdd,
                containerColor = colors.accent,
                modifier = Modifier.testTag("customers-add"),
            ) { Icon(Icons.Filled.Add, contentDescription = null) }
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = state.loading && state.rows.isNotEmpty(),
            onRefresh = onRefresh,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The search field and the filter bar stay above every body, so the query can still be
            // edited while the screen shows loading, offline or no matches.
            Column(modifier = Modifier.fillMaxSize()) {
                // The field shows whatever state.query holds, and each keystroke goes to onQuery.
                // The text on screen therefore only changes once the state echoes the new query
                // back.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = onQuery,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .testTag("customers-search"),
                    singleLine = true,
                )
                // The total comes from customersTotal rather than from the loaded row count, so it
                // can be larger than the number of rows shown. Changing the sort only updates
                // local state and starts no reload.
                CustomerFilterBar(
                    totalCount = state.customersTotal,
                    sortOrder = sortOrder.value,
                    onSort = { sortOrder.value = it },
                )
                // The order of these checks matters. Loading wins over error, and error wins over
                // empty, but only while no rows are loaded. Once rows exist, the list stays up and
                // errors surface at its end.
                when {
                    state.loading && state.rows.isEmpty() -> LoadingState()
                    state.error && state.rows.isEmpty() -> OfflineState(onRetry = onRetry)
                    // isBlank treats a query of only spaces as no query. For example, query "  "
                    // with no rows shows the empty state, and query "ab" with no rows shows no
                    // matches.
                    state.rows.isEmpty() && state.query.isBlank() -> EmptyState()
                    state.rows.isEmpty() -> NoMatchesState()
                    else -> CustomerList(
                        state = state,
                        sortOrder = sortOrder.value,
                        onOpen = onOpen,
                        onOpenCar = onOpenCar,
                        onLoadMore = onLoadMore,
                        onRetry = onRetry,
                    )
                }
            }
        }
    }
}

/** The customer list, grouped by scan date when sorted by recency. */
@Composable
private fun CustomerList(
    state: CustomersUiState,
    sortOrder: SortOrder,
    onOpen: (id: Long) -> Unit,
    onOpenCar: (Long) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    // With no keys, the zone is captured once while the list is in composition. A time zone change
    // made while the list is shown is not picked up until the list leaves composition and returns.
    val zone = remember { ZoneId.systemDefault() }
    // "Today" is re-read whenever the number of loaded customers changes.
    val today = remember(state.rows.size) { LocalDate.now(zone) }
    // Everything inside this block builds the list items. The grouping and sorting below rerun
    // each time the block runs, not once per row.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        val customers = when (sortOrder) {
            // Recent order is the order the rows were loaded in. It is not re-sorted here.
            SortOrder.Recent -> state.rows
            // Only the loaded pages are sorted by name, so rows from a later page can land in the
            // middle of the list. sortedBy is stable, so names that differ only in case keep their
            // load order.
            SortOrder.Name -> state.rows.sortedBy { it.name.lowercase() }
        }
        // Date headers exist only in recent order. Name order has no headers because alphabetical
        // neighbours can come from any day.
        if (sortOrder == SortOrder.Recent) {
            // groupBy keeps groups in the order their first row appears and puts every row of a
            // group under one header. Each header therefore appears once and its "group-" key
            // stays unique. The header order follows the incoming row order, so it assumes the
            // rows arrive newest first.
            val groups = customers.groupBy { customer ->
                val scannedAt = customer.lastScan?.scannedAt?.takeUnless { it.isBlank() } ?: customer.updatedAt
                // The group uses the same timestamp choice as the row's time pill: the last scan
                // time unless it is blank, otherwise updatedAt. A null timestamp, or one that
                // fails to parse, leaves day null.
                val day = scannedAt?.let { parseTimestamp(it.trim()) }?.atZone(zone)?.toLocalDate()
                when {
                    // This covers customers with no usable timestamp. They fall into Older,
                    // together with genuinely old scans.
                    day == null -> DateGroupKey.Older
                    day == today -> DateGroupKey.Today
                    day == today.minusDays(1) -> DateGroupKey.Yesterday
                    // isAfter(today - 7) covers days 2 to 6 back. For example, if today is the
                    // 10th, the 9th is Yesterday, the 4th to the 8th are Week, and the 3rd is
                    // Older. A date after today also lands in Week.
                    day.isAfter(today.minusDays(7)) -> DateGroupKey.Week
                    else -> DateGroupKey.Older
                }
            }
            // Each group emits its header followed by its rows, so in a list sorted by recency the
            // headers read Today, Yesterday, Week, Older only when the rows already arrive in that
            // order.
            groups.forEach { (group, rows) ->
                item(key = "group-$group") { DateGroupHeader(group) }
                // Row keys are ids, which must be unique across the whole list, because LazyColumn
                // rejects duplicate keys. Group keys are strings and ids are Longs, so the two
                // kinds of key cannot collide.
                items(rows, key = { it.id }) { CustomerItem(it, onOpen, onOpenCar) }
            }
        } else {
            // Name order is one flat run of rows, keyed by id as in the grouped branch.
            items(customers, key = { it.id }) { CustomerItem(it, onOpen, onOpenCar) }
        }
        when {
            // An error takes precedence over hasMore, so no further page is requested until a
            // retry clears the error. Rows already loaded stay visible above the error.
            state.error -> item(key = "load-more-error") { OfflineState(onRetry = onRetry) }
            // This item is composed only when the user scrolls to the end of the list. The effect
            // then fires once, and fires again each time the row count changes while the item
            // stays on screen. If a page adds no rows and hasMore stays true, it does not fire
            // again until the item leaves and re-enters composition.
            state.hasMore -> item(key = "load-more") {
                LaunchedEffect(state.rows.size) { onLoadMore() }
            }
        }
    }
}

/** One customer: avatar, name, last scan time, phone, then cars/plates and status. */
@Composable
private fun CustomerItem(
    customer: CustomerRow,
    onOpen: (id: Long) -> Unit,
    onOpenCar: (Long) -> Unit,
) {
    // The id also forms every test tag in this row, so tags such as "customer-7" and "phone-7"
    // belong to the same customer.
    val id = customer.id
    // The outer column carries the block tag. The clickable row inside carries its own tag, so
    // tests can target either one.
    Column(modifier = Modifier.fillMaxWidth().testTag("customer-block-$id")) {
        // clickable comes before padding, so the whole padded area, at least MinTouchTarget tall,
        // opens the customer. The tag comes after padding and marks the same row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MinTouchTarget)
                .clickable { onOpen(customer.id) }
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .testTag("customer-$id"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar's initials come from the displayed name, and the id is used only for its
            // test tag.
            Avatar(customer.name, id)
            Spacer(Modifier.width(12.dp))
            // weight(1f) makes the text column take all the width left between the avatar and the
            // chevron.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The name takes the spare width in its row, which pushes the scan time pill
                    // to the far end.
                    Text(
                        customer.name,
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Latest scan time, falling back to the customer's own timestamp.
                    val scannedAt = customer.lastScan?.scannedAt?.takeUnless { it.isBlank() } ?: customer.updatedAt
                    // The zone and the current instant are read on every recomposition and are not
                    // remembered. The label only moves from a time to "yesterday" when the item
                    // recomposes.
                    val zone = ZoneId.systemDefault()
                    // The yesterday label is looked up before the branching below, so it is ready
                    // if the scan falls on the previous local day.
                    val yesterday = stringResource(R.string.cust_list_yesterday)
                    val now = Instant.now()
                    val language = Locale.getDefault().language
                    // A blank or unparseable timestamp gives an empty string, and the pill below
                    // is then skipped.
                    val scanTime = if (scannedAt != null && !scannedAt.isBlank()) {
                        // The trimmed text is parsed to an Instant, and a null result means it
                        // could not be parsed. Both the day comparison and the clock time below
                        // use the device's zone, not the zone of the timestamp.
                        val scanned = parseTimestamp(scannedAt.trim())
                        if (scanned != null) {
                            val time = scanned.atZone(zone)
                            val today = now.atZone(zone).toLocalDate()
                            val day = time.toLocalDate()
                            // Days are compared as local calendar dates, not as 24-hour spans. For
                            // example, a scan at 23:50 shows "yesterday" at 00:10 the next day,
                            // even though only twenty minutes have passed.
                            if (day == today) {
                                val hour = time.hour
                                // Midnight and noon map to 12. For example, 00:05 shows "12:05 AM"
                                // and 13:07 shows "1:07 PM".
                                val hour12 = if (hour % 12 == 0) 12 else hour % 12
                                // Arabic locales use the Arabic AM/PM letters.
                                val marker = if (language == "ar") {
                                    if (hour < 12) "\u0635" else "\u0645"
                                } else {
                                    if (hour < 12) "AM" else "PM"
                                }
                                // Locale.US keeps the digits ASCII whatever the device locale is.
                                // Only the marker is localised.
                                String.format(Locale.US, "%d:%02d %s", hour12, time.minute, marker)
                            } else if (day != today.minusDays(1)) {
                                // This covers days older than yesterday, and also dates after
                                // today. For example, 3 March shows as "3/3", with no year.
                                DateTimeFormatter.ofPattern("d/M", Locale.US).format(time)
                            } else {
                                yesterday
                            }
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                    // An empty result from a missing or unparseable timestamp produces no pill at
                    // all, rather than an empty pill.
                    if (!scanTime.isBlank()) {
                        Pill(
                            text = scanTime,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.testTag("scan-time-$id"),
                        )
                    }
                }
                // A blank phone number leaves no pill, so the column then holds only the name row.
                if (!customer.phone.isBlank()) {
                    Pill(
                        text = customer.phone,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.testTag("phone-$id"),
                    )
                }
            }
            // Only this chevron has a content description. Everything else in the row is described
            // by its text.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = stringResource(R.string.customers_open),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(20.dp),
                tint = MaterialTheme.colorScheme.outline,
            )
        }
        // 68 dp is the row's 16 dp start padding plus the 40 dp avatar plus the 12 dp spacer. This
        // lines the plates and the status up under the name rather than under the avatar.
        Column(
            modifier = Modifier.padding(start = 68.dp, end = 16.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Plates and status sit outside the clickable row. Tapping them does not open the
            // customer; only car chips have their own action.
            CustomerPlates(customer, onOpenCar)
            CustomerStatus(customer)
        }
    }
}

/**
 * Horizontal strip of the customer's cars (or, without cars, up to two plain plates),
 * followed by a "+N" pill for the ones not shown.
 */
@Composable
private fun CustomerPlates(customer: CustomerRow, onOpenCar: (Long) -> Unit) {
    // Cars and plates are two separate lists. The strip uses cars when there are any and falls
    // back to plates otherwise.
    val cars = customer.cars
    val vehicleCount = customer.vehicleCount
    val plates = customer.plates
    val id = customer.id
    // Returning early avoids an empty scrolling row. The padded column in CustomerItem is still
    // emitted.
    if (cars.isEmpty() && plates.isEmpty()) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When at least one car exists, plates are ignored completely, even if there are more
        // plates than cars.
        if (cars.isNotEmpty()) {
            cars.forEachIndexed { index, car ->
                var label = car.name
                // The label falls back in three steps: the car's name, then its display name, then
                // a generic string. For example, a blank name with display name "Civic" shows
                // "Civic".
                if (label.isBlank()) label = car.displayName
                if (label.isBlank()) label = stringResource(R.string.customers_car)
                // The car tag uses the car's id, which stays stable when cars are reordered. The
                // plate tag uses the chip's position, so "plate-7-0" is always the first chip.
                PlateChip(
                    label = label,
                    subtitle = car.displayName,
                    tag = "car-$id-${car.id}",
                    plateTag = "plate-$id-$index",
                    onClick = { onOpenCar(car.id) },
                )
            }
            // The overflow count comes from vehicleCount, not from the list size. Nothing is shown
            // when vehicleCount is less than or equal to the number of cars listed.
            if (vehicleCount > cars.size) {
                // For example, vehicleCount 5 with three cars listed shows three chips and "+2".
                Pill(
                    text = "+" + (vehicleCount - cars.size),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.testTag("plate-more-$id"),
                )
            }
        } else {
            // Plates are used only when there are no cars, and at most two are shown.
            plates.take(2).forEachIndexed { index, plate ->
                PlateChip(
                    label = plate,
                    subtitle = "",
                    tag = "plate-plain-$id-$index",
                    plateTag = "plate-$id-$index",
                    onClick = null,
                )
            }
            // For example, 5 plates shows two chips and "+3". With two or fewer plates, hidden is
            // zero or negative and no pill appears.
            val hidden = plates.size - 2
            // Plain plates always cap at two chips, whatever vehicleCount says.
            if (hidden > 0) {
                Pill(
                    text = "+$hidden",
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.testTag("plate-more-$id"),
                )
            }
        }
    }
}

/** A single plate chip; clickable only when [onClick] is given. */
@Composable
private fun PlateChip(
    label: String,
    subtitle: String,
    tag: String,
    plateTag: String,
    onClick: (() -> Unit)?,
) {
    // The open-car description is built from the label and set on every chip, whether or not the
    // chip is clickable.
    val openLabel = stringResource(R.string.customers_open_car, label)
    val color = MaterialTheme.colorScheme.surfaceVariant
    val shape = MaterialTheme.shapes.small
    // The click target is added only when a handler is given, so plain plates are not focusable as
    // buttons.
    val modifier = Modifier
        .heightIn(min = 32.dp)
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    // The Surface takes the small theme shape and the surface-variant colour. The chip is at least
    // 32 dp tall, which is below MinTouchTarget.
    Surface(
        modifier = modifier
            .semantics { contentDescription = openLabel }
            .testTag(tag),
        shape = shape,
        color = color,
    ) {
        // The plate tag sits on the inner text, and the chip tag sits on the Surface, so tests can
        // target either the chip or its label.
        Text(
            label,
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 6.dp)
                .testTag(plateTag),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Round avatar with the initials of the first and last word of [name]. */
@Composable
private fun Avatar(name: String, id: Long) {
    // The accent colour is used for the letters on the avatar background.
    val colors = LocalBrandColors.current
    Box(
        modifier = Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .background(colors.avatarBackground)
            .testTag("avatar-$id"),
        contentAlignment = Alignment.Center,
    ) {
        // Words are split on single spaces, and blank pieces from repeated spaces are dropped. For
        // example, "Ana María López" gives "AL", "Ana" gives "A", and a blank name gives "?".
        val words = name.trim().split(' ').filter { !it.isBlank() }
        // take(1) takes the first character of each word as written, with no upper-casing. For
        // example, "ana lópez" gives "al".
        val initials = when {
            words.isEmpty() -> "?"
            // A single word gives one letter, not two from the same word.
            words.size == 1 -> words.first().take(1)
            else -> words.first().take(1) + words.last().take(1)
        }
        Text(
            initials,
            color = colors.accent,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Status row: the latest scan's fault count and MIL flag (or "never scanned"),
 * plus the number of vehicles.
 */
@Composable
private fun CustomerStatus(customer: CustomerRow) {
    // Status colours are shared theme values. Fault red and the MIL badge background are fixed
    // there, not here.
    val statusColors = LocalStatusColors.current
    val lastScan = customer.lastScan
    val id = customer.id
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A missing last scan shows "never scanned" in place of both the fault count and the MIL
        // badge.
        if (lastScan == null) {
            Text(
                stringResource(R.string.cust_never_scanned),
                modifier = Modifier.testTag("never-$id"),
                color = statusColors.muted,
            )
        } else {
            // The fault count is taken as-is from the last scan and is not capped.
            val faultCount = lastScan.faultCount
            // Only a positive count uses the count string and the fault colour. Zero or below
            // reads as no faults.
            val label = if (faultCount > 0) {
                // The count is passed into the string resource, so wording and plural handling
                // come from the resource.
                stringResource(R.string.cust_fault_count, faultCount)
            } else {
                stringResource(R.string.cust_no_faults)
            }
            Text(
                label,
                modifier = Modifier.testTag("faults-$id"),
                color = if (faultCount > 0) statusColors.fault else statusColors.ok,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A null MIL flag is treated the same as false, and no badge is drawn.
            if (lastScan.mil == true) {
                // The badge sits right after the fault text. It can appear even when the count
                // reads as no faults, since the two values are checked separately.
                Surface(
                    modifier = Modifier.testTag("mil-$id"),
                    shape = MaterialTheme.shapes.small,
                    color = statusColors.milBackground,
                ) {
                    Text(
                        "MIL",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = statusColors.fault,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // The vehicle count is hidden when it is zero.
        if (customer.vehicleCount > 0) {
            // The vehicle count is drawn after the scan status, so it also appears next to "never
            // scanned" when a customer has vehicles.
            Text(
                stringResource(R.string.cust_vehicle_count, customer.vehicleCount),
                modifier = Modifier.testTag("vehicle-count-$id"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Sort-bar row: total count + two chips switching between recency and name order. */
@Composable
internal fun CustomerFilterBar(
    totalCount: Int,
    sortOrder: SortOrder,
    onSort: (SortOrder) -> Unit,
) {
    // SpaceBetween puts the total at the start of the row and the two sort chips at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The total is formatted into a string resource. Since it is customersTotal, it stays the
        // same when the loaded pages grow.
        Text(
            stringResource(R.string.cust_customers_total, totalCount),
            modifier = Modifier.testTag("customers-total"),
            style = MaterialTheme.typography.labelLarge,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Exactly one chip is selected at a time, because each compares against a single
            // sortOrder. Tapping the chip that is already selected calls onSort with the value it
            // already has.
            SortChip(
                label = stringResource(R.string.cust_recent),
                selected = sortOrder == SortOrder.Recent,
                tag = "sort-recent",
                onClick = { onSort(SortOrder.Recent) },
            )
            SortChip(
                label = stringResource(R.string.cust_sort_name),
                selected = sortOrder == SortOrder.Name,
                tag = "sort-name",
                onClick = { onSort(SortOrder.Name) },
            )
        }
    }
}

/**
 * One sort option drawn as a tappable Surface. Selection changes only its colours and font weight,
 * never its size, so switching chips does not shift the layout.
 */
@Composable
private fun SortChip(
    label: String,
    selected: Boolean,
    tag: String,
    onClick: () -> Unit,
) {
    // The accent colours both the chip background and its text when the chip is selected.
    val colors = LocalBrandColors.current
    // A selected chip gets a 12% tint of the accent colour. An unselected chip blends into the
    // surface.
    val color = if (selected) colors.accent.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
    val shape = MaterialTheme.shapes.small
    // The chip is at least MinTouchTarget tall, and the whole Surface is the click target.
    Surface(
        modifier = Modifier
            .heightIn(min = MinTouchTarget)
            .clickable(onClick = onClick)
            .testTag(tag),
        shape = shape,
        color = color,
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label,
                color = if (selected) colors.accent else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * The header text comes from one of four string resources, one per DateGroupKey. The test tag is
 * the key's name in lower case, so the Week group is tagged "group-week".
 */
@Composable
private fun DateGroupHeader(group: DateGroupKey) {
    val label = when (group) {
        DateGroupKey.Today -> stringResource(R.string.cust_group_today)
        DateGroupKey.Yesterday -> stringResource(R.string.cust_group_yesterday)
        DateGroupKey.Week -> stringResource(R.string.cust_group_week)
        DateGroupKey.Older -> stringResource(R.string.cust_group_older)
    }
    // The surface colour gives the header a solid background across the full width of the list.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Text(
            label,
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .testTag("group-${group.name.lowercase()}"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Shown only when no rows are loaded and the query is blank. It has a title and a body and no
 * action button; the add button stays available in the scaffold.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            stringResource(R.string.customers_empty_title),
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            stringResource(R.string.customers_empty_body),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** A search that matches no customer says so. */
@Composable
private fun NoMatchesState() = Text(
    stringResource(R.string.customers_no_matches),
    modifier = Modifier.padding(16.dp).testTag("no-matches"),
    style = MaterialTheme.typography.bodyLarge,
)

/** Offline state: the list body swaps out for a message and a retry button. */
@Composable
private fun OfflineState(
    onRetry: () -> Unit,
) {
    // The same layout is used both as the full-screen body and as the last item of a list with
    // rows. In both places retry calls the same handler.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.cust_offline),
            modifier = Modifier.testTag("customers-error"),
            style = MaterialTheme.typography.titleLarge,
        )
        Button(
            onClick = onRetry,
            modifier = Modifier
                .testTag("customers-retry")
                .heightIn(min = MinTouchTarget),
        ) { Text(stringResource(R.string.customers_retry)) }
    }
}

/**
 * The full-screen spinner, used only while the first page loads with no rows yet. Later reloads
 * use the pull-to-refresh indicator.
 */
@Composable
private fun LoadingState() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.testTag("customers-loading"),
        )
    }
}

/**
 * The list body of the customer list (loading, offline, empty, no matches, or the rows), as the
 * list with the filter bar lays it out; [onOpenCar] hears a car's id.
 */
@Composable
internal fun customerListContent(
    state: CustomersUiState,
    onRetry: () -> Unit,
    onOpen: (Any?) -> Unit,
    onOpenCar: (Any?) -> Unit,
    onLoadMore: () -> Unit,
    sortOrder: MutableState<SortOrder>,
) {
    // Picks a body exactly as CustomersScreenFrame does, but without the search field and filter
    // bar. The handlers take Any?, and function types accept a handler with a wider parameter type
    // where a Long handler is expected, so they pass straight to CustomerList. sortOrder is only
    // read here and is never written.
    Box(Modifier.fillMaxSize()) {
        // Full-screen loading and offline show only while no rows are loaded, so rows already
        // shown stay visible during a reload or after an error.
        when {
            state.loading && state.rows.isEmpty() -> LoadingState()
            state.error && state.rows.isEmpty() -> OfflineState(onRetry = onRetry)
            state.rows.isEmpty() && state.query.isBlank() -> EmptyState()
            state.rows.isEmpty() -> NoMatchesState()
            else -> CustomerList(state, sortOrder.value, onOpen, onOpenCar, onLoadMore, onRetry)
        }
    }
}
