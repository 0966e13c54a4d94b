/*
 * Builds the advanced hub of a scan session as a small in-memory navigator: the hub lists sections
 * of rows, a row opens either a menu from menuTree or a screen directly, and a menu's rows open
 * screens. showHub loads the vehicle line and calls openAdvanced on the bay, then hands off to
 * showBody. showBody keeps one current screen key and a back stack of earlier keys, and draws the
 * hub, a menu or the matching screen from that key. It also watches the bay state to open the
 * result screen once, and holds the live gate while a live screen is open and the link is up.
 * HubScreen.navigate applies the same push rule to state held by a caller.
 */
package app.advanced

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.ActionButton
import app.common.Eyebrow
import app.common.dangerColor
import app.common.dimColor
import app.common.inkColor
import app.auth.screens.nextStep
import app.auth.screens.okColor
import app.data.Garage
import app.session2.ScanSession
import app.ui.theme.Dimens
import app.ui.theme.LocalPalette
import app.ui.theme.Pill
import net.mivalin.elmbridge.R
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.advanced.AdvancedScreens.AboutScreen
import app.advanced.AdvancedScreens.ChartsScreen
import app.advanced.AdvancedScreens.ClearScreen
import app.advanced.AdvancedScreens.ConnectOptions as ConnectScreen
import app.advanced.AdvancedScreens.DeskSettings as DeskScreen
import app.advanced.AdvancedScreens.DiagnosticsContent as CodesScreen
import app.advanced.AdvancedScreens.Mode06 as Mode06Screen
import app.advanced.AdvancedScreens.PidEditor as PidsScreen
import app.advanced.AdvancedScreens.TripStats as TripScreen
import app.advanced.AdvancedScreens.drawAccelerationSection as AccelScreen
import app.advanced.AdvancedScreens.drawAdvancedAlerts as AlertsScreen
import app.advanced.AdvancedScreens.showProfiles as ProfilesScreen
import app.advanced.AdvancedScreens.showReadCodes as ReadScreen
import app.advanced.AdvancedScreens.showReadiness as ReadinessScreen
import app.advanced.AdvancedIdentity as IdentityScreen
import app.advanced.BayVisitScreen as GarageScreen
import app.advanced.GaugeSettingsContent as GaugesScreen
import app.advanced.RawTracePanel as TraceScreen
import app.advanced.ReportContent as ResultScreen
import app.advanced.drawAdvisoryPanel as HudScreen
import app.garage.Success

/* The hub's sections: a title and its rows. Each row's tag names the menu or screen it opens. */
val sections: List<Pair<Int, List<LinkPicker>>> = run {
    // Each row's testTag is the key passed to open, and kind only feeds its item test tag. So
    // "menu-live" opens a menu, because menuTree has that key.
    val liveSection = R.string.adv_hub_live_sec to listOf(
        LinkPicker(
            kind = "live",
            titleRes = R.string.adv_hub_live,
            blurbRes = R.string.adv_hub_live_sub,
            painter = Icons.Filled.MonitorHeart,
            testTag = "menu-live",
            destructive = false,
        ),
        LinkPicker(
            kind = "drive",
            titleRes = R.string.adv_hub_drive,
            blurbRes = R.string.adv_hub_drive_sub,
            painter = Icons.Filled.Speed,
            testTag = "menu-drive",
            destructive = false,
        ),
    )
    // "menu-car" opens the readiness and codes menu. "mode06" has no menuTree entry, so tapping it
    // opens the Mode 06 screen directly.
    val carSection = R.string.adv_hub_car_sec to listOf(
        LinkPicker(
            kind = "ready",
            titleRes = R.string.adv_hub_ready,
            blurbRes = R.string.adv_hub_ready_sub,
            painter = Icons.Filled.TaskAlt,
            testTag = "menu-car",
            destructive = false,
        ),
        LinkPicker(
            kind = "mode06",
            titleRes = R.string.adv_mode06,
            blurbRes = R.string.adv_hub_mode06_sub,
            painter = Icons.Filled.Timeline,
            testTag = "mode06",
            destructive = false,
        ),
    )
    // "trace" and "clear" are not menu keys, so they open screens straight from the hub. The clear
    // row is the only one marked destructive, so showMenuItem draws it in the danger color.
    val toolsSection = R.string.adv_hub_tools_sec to listOf(
        LinkPicker(
            kind = "trace",
            titleRes = R.string.adv_hub_trace,
            blurbRes = R.string.adv_hub_trace_sub,
            painter = Icons.Filled.Terminal,
            testTag = "trace",
            destructive = false,
        ),
        LinkPicker(
            kind = "tools",
            titleRes = R.string.adv_hub_tools,
            blurbRes = R.string.adv_hub_tools_sub,
            painter = Icons.Filled.Tune,
            testTag = "menu-tools",
            destructive = false,
        ),
        LinkPicker(
            kind = "clear",
            titleRes = R.string.adv_clear,
            blurbRes = R.string.adv_hub_clear_sub,
            painter = Icons.Filled.CleaningServices,
            testTag = "clear",
            destructive = true,
        ),
    )
    // The order of this list is the order the hub draws its sections.
    listOf(liveSection, carSection, toolsSection)
}

/** The menu tree: menu key → the screen keys it lists, with their labels. */
val menuTree: Map<String, List<Pair<String, Int>>> = mapOf(
    "menu-live" to listOf(
        "live" to R.string.adv_nav_live,
        "gauges" to R.string.adv_gauges,
        "charts" to R.string.adv_charts,
        "sensors" to R.string.adv_sensors,
        "alerts" to R.string.adv_alerts,
    ),
    "menu-drive" to listOf(
        "hud" to R.string.adv_hud,
        "trip" to R.string.adv_trip,
        "accel" to R.string.adv_accel,
    ),
    "menu-car" to listOf(
        "readiness" to R.string.adv_readiness,
        "codes" to R.string.adv_codes_freeze,
    ),
    "menu-tools" to listOf(
        "pids" to R.string.adv_pids,
        "profiles" to R.string.adv_profiles,
        "connect" to R.string.adv_nav_connect,
        "read" to R.string.adv_nav_read,
        "identity" to R.string.adv_identity,
        "desk" to R.string.adv_desk,
        "garage" to R.string.adv_garage,
        "about" to R.string.adv_about,
    ),
)

/** Entry point: looks up the vehicle for [vehicleId] in the garage and shows the hub for the bay. */
@Composable
fun showHub(
    bay: ScanSession,
    vehicleId: Long?,
    garage: Garage,
    action: () -> Unit,
): Unit {
    // Keyed on vehicleId, so a new id starts again from null, and the previous vehicle's line is
    // not shown while the new one loads.
    val vehicle = remember(vehicleId) { mutableStateOf<AdvancedVehicle?>(null) }
    // Keyed on Unit, so openAdvanced runs once each time the hub enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        bay.openAdvanced()
    }
    // Runs again when the id or garage changes. A null id, or a vehicle that Garage.vehicle cannot
    // load, leaves the value null, so the header shows no vehicle line.
    LaunchedEffect(vehicleId, garage) {
        vehicle.value = vehicleId?.let { garage.vehicle(it) }
    }
    // Passes the current value, so showBody recomposes with the vehicle once the load above sets
    // it.
    showBody(bay, vehicle.value, action)
}

/** The vehicle line under the title: its name, and its detail in a pill. */
@Composable
fun showVehicle(vehicle: AdvancedVehicle): Unit {
    Row(
        modifier = Modifier.fillMaxWidth().testTag("adv-vehicle"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank name is skipped. Its 8dp end padding applies only when a detail pill follows it,
        // so a name on its own leaves no trailing gap.
        if (!vehicle.name.isBlank()) {
            Text(
                text = vehicle.name,
                modifier = Modifier
                    .padding(end = if (!vehicle.detail.isBlank()) 8.dp else 0.dp)
                    .testTag("adv-vehicle-name"),
                color = inkColor(),
            )
        }
        // The detail pill is drawn on its own when the name is blank.
        if (!vehicle.detail.isBlank()) {
            Pill {
                Text(
                    text = vehicle.detail,
                    color = dimColor(),
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/** The info banner at the top of the hub. */
@Composable
fun showBanner(): Unit {
    val palette = LocalPalette.current
    // The first padding makes an outer margin outside the rounded info background, and the padding
    // after the background adds 12dp inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 8.dp)
            .background(palette.infoSurface, RoundedCornerShape(Dimens.r2))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.Info,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = palette.info,
        )
        Text(
            text = stringResource(R.string.adv_hub_banner),
            modifier = Modifier.padding(start = 10.dp).testTag("adv-hub-banner"),
            color = palette.onInfo,
        )
    }
}

/** A hub row: icon, title and blurb; destructive rows are drawn in the danger color. */
@Composable
fun showMenuItem(row: LinkPicker, action: () -> Unit): Unit {
    // The tint colors the icon and the title only; the blurb and the arrow stay dim either way.
    val tint = if (row.destructive) dangerColor() else inkColor()
    // The test tag comes from kind, but the click runs the caller's action, which showBody builds
    // from testTag. Order matters: clickable comes before padding, so the whole padded row takes
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .testTag("adv-item-" + row.kind)
            .clickable(onClick = action)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(row.painter, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint)
        // weight(1f) lets the text column take the remaining width, which pushes the arrow to the
        // row's end.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(
                text = stringResource(row.titleRes),
                color = tint,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = stringResource(row.blurbRes),
                color = dimColor(),
                fontSize = 13.sp,
            )
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = dimColor())
    }
}

/** A row inside a menu, opening the screen named by [key]. */
@Composable
fun showLeafItem(
    key: String,
    title: String,
    onClick: () -> Unit,
): Unit {
    // Only the key "clear" is drawn in the danger color; every other leaf uses the ink color.
    val tint = if (key == "clear") dangerColor() else inkColor()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .testTag("adv-item-" + key)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = tint,
            fontSize = 16.sp,
        )
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = dimColor())
    }
}

/**
 * The hub body: a header with back button, title and link status, then either the hub
 * sections, a menu's rows, or the open screen. Back returns to the previous screen, or
 * calls [action] when there is none.
 */
@Composable
fun showBody(
    bay: ScanSession,
    vehicle: AdvancedVehicle?,
    action: () -> Unit,
): Unit {
    val store = bay.store
    // Held as a State and read through .value, so each read in this body and its lambdas sees the
    // latest session state.
    val state = bay.state.collectAsState()
    // The store's generation is passed on to the screens that take it, and its changes recompose
    // this body.
    val generation by store.generation.collectAsState()
    // The key of what is shown: "hub", a menuTree key (a menu) or a screen key. It lives in
    // remember, so it starts again at "hub" when showBody leaves composition.
    var screen by remember { mutableStateOf("hub") }
    // Earlier screen keys, newest last. Back pops from the end, and an empty stack means back
    // leaves the hub through action.
    val backStack = remember { mutableStateListOf<String>() }
    // Set once the result screen has been opened automatically, so later changes to readings do
    // not push it again.
    val resultShown = remember { mutableStateOf(false) }

    // Opens a screen or menu over the current one, remembering the current one for back.
    fun open(key: String) {
        // Reopening the current key is a no-op, so the stack gets no duplicate. From "hub",
        // open("menu-live") leaves the stack as ["hub"] and the screen as "menu-live".
        if (key == screen) return
        backStack.add(screen)
        screen = key
    }

    // The pair's second item is a screen key. It picks the label below and the screen the
    // next-step button opens.
    val next = nextStep(state.value.status, state.value.readings, store.modelDecided, state.value.uploaded)
    val readings = state.value.readings
    val status = state.value.status
    val modelDecided = store.modelDecided
    // Restarts whenever status, readings or modelDecided change. The first time the link is
    // connected with readings present, it pushes "result" over whatever is open, so back returns
    // there.
    LaunchedEffect(status, readings, modelDecided) {
        if (state.value.status == "connected" && readings.isNotEmpty() && !resultShown.value) {
            resultShown.value = true
            open("result")
        }
    }
    // Each screen that shows or checks live samples holds the live loop while it is open and the
    // link is up.
    val holdsLive = status == "connected" && screen in listOf("live", "gauges", "hud", "charts", "sensors", "alerts")
    // A change of holdsLive disposes the old effect and starts a new one. The live read starts
    // only when the gate's want() agrees, and onDispose uses the holdsLive value of its own run,
    // so a run that did not hold live releases nothing.
    DisposableEffect(bay, holdsLive) {
        if (holdsLive && bay.gate.want()) bay.startLiveRead()
        onDispose { if (holdsLive) bay.gate.release() }
    }
    // Non-null only when the current key is a menu, which decides between the leaf list and a
    // screen below.
    val leaves = menuTree[screen]
    val atHub = screen == "hub"
    // Any next-step key not listed, such as "connect", falls back to the connect label.
    val nextLabel = stringResource(
        when (next.second) {
            "identity" -> R.string.adv_next_model
            "desk" -> R.string.adv_next_upload
            "live" -> R.string.adv_next_live
            "read" -> R.string.adv_next_read
            else -> R.string.adv_next_connect
        }
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(end = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = {
                    if (backStack.isEmpty()) {
                        action()
                    } else {
                        // Pops the newest key and shows it, so back retraces the order in which
                        // opens happened.
                        screen = backStack.removeAt(backStack.lastIndex)
                    }
                },
                modifier = Modifier.testTag("adv-back").requiredSize(48.dp),
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.adv_open),
                    modifier = Modifier.testTag("adv-title"),
                    color = inkColor(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The vehicle line is drawn only when at least one of name and detail has text, so
                // a vehicle with both blank shows nothing.
                if (vehicle != null && (!vehicle.name.isBlank() || !vehicle.detail.isBlank())) {
                    showVehicle(vehicle)
                }
            }
            // Only the exact status "connected" counts as up; any other status shows the
            // not-connected text in the danger color.
            Text(
                text = stringResource(
                    if (state.value.status == "connected") R.string.adv_link_up else R.string.adv_not_connected
                ),
                modifier = Modifier.testTag("adv-status"),
                color = if (state.value.status == "connected") okColor() else dangerColor(),
            )
        }
        // A blank message leaves no empty line under the header.
        if (!state.value.message.isBlank()) {
            Text(
                text = state.value.message,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                color = inkColor(),
            )
        }
        // On a screen, offer the suggested next step unless it is the screen already open.
        if (!atHub && leaves == null && next.second != screen) {
            // The button goes through open, so back returns from the suggested step to this
            // screen.
            Column(modifier = Modifier.padding(horizontal = 14.dp)) {
                ActionButton(nextLabel, { open(next.second) })
            }
        }
        // Neither the hub nor a menu, so the key names a screen.
        if (!atHub && leaves == null) {
            Column(modifier = Modifier.weight(1f).padding(horizontal = 14.dp)) {
                // Any key not matched below, "desk" among them, shows the desk settings screen.
                when (screen) {
                    "connect" -> ConnectScreen(bay, state.value)
                    "read" -> ReadScreen(bay, state.value)
                    "result" -> ResultScreen(bay, state.value)
                    "live" -> LiveScreen(bay, state.value, generation)
                    "gauges" -> GaugesScreen(bay, state.value, generation)
                    "sensors" -> SensorsScreen(bay, state.value, generation)
                    "charts" -> ChartsScreen(state.value)
                    "codes" -> CodesScreen(state.value)
                    "mode06" -> Mode06Screen(state.value)
                    "readiness" -> ReadinessScreen(state.value)
                    "identity" -> IdentityScreen(bay, state.value, generation)
                    "profiles" -> ProfilesScreen(bay, state.value, generation)
                    "pids" -> PidsScreen(bay, state.value, generation)
                    "hud" -> HudScreen(bay, state.value, generation)
                    "accel" -> AccelScreen(bay, state.value)
                    "trip" -> TripScreen(bay, state.value)
                    "alerts" -> AlertsScreen(bay, state.value, generation)
                    "trace" -> TraceScreen(state.value)
                    "clear" -> ClearScreen(bay, state.value, generation)
                    "garage" -> GarageScreen(bay, state.value, generation)
                    "about" -> AboutScreen(bay)
                    else -> DeskScreen(bay, state.value, generation)
                }
            }
        } else {
            // Hub and menus scroll, while a screen gets the same weighted space without a scroll
            // wrapper.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            ) {
                if (atHub) {
                    showBanner()
                    // Each section title comes before its rows, in the order of sections.
                    for ((titleRes, rows) in sections) {
                        Eyebrow(stringResource(titleRes))
                        for (row in rows) {
                            // Opens the row's testTag, so a menu key shows that menu's leaves and
                            // any other key opens its screen.
                            showMenuItem(row, action = { open(row.testTag) })
                        }
                    }
                } else {
                    // In this branch the screen is not the hub, and leaves is non-null, because
                    // the null case took the screen branch above.
                    for ((key, titleRes) in leaves.orEmpty()) {
                        val title = stringResource(titleRes)
                        showLeafItem(key, title, onClick = { open(key) })
                    }
                }
            }
        }
    }
}

/** The hub vehicle line for a vehicle of the garage: its name and plate, or null when it can't be loaded. */
suspend fun Garage.vehicle(id: Long): AdvancedVehicle? = when (val r = fetchVehicle(id)) {
    is Success -> r.value.let { v ->
        AdvancedVehicle(v.nickname.ifBlank { listOf(v.make, v.model).filter { it.isNotBlank() }.joinToString(" ") }, v.plate)
    }
    else -> null
}

/** Moving between the hub's screens from outside its body. */
object HubScreen {
    /** Opens [key] over the current screen in [route], remembering the current one on [backStack]. */
    fun navigate(backStack: SnapshotStateList<String>, route: MutableState<String>, key: String) {
        // The same rule as open in showBody: opening the current key changes nothing. With route
        // "hub" and key "menu-tools", the stack gains "hub" and the route becomes "menu-tools".
        if (key == route.value) return
        backStack.add(route.value)
        route.value = key
    }
}
