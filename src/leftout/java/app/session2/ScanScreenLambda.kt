/*
 * Renders one of three Compose UIs from a single (Composer, Int) function object, choosing by
 * `kind` and reading its inputs from six untyped slots that are cast to fixed types per branch.
 * Kind 0 remembers a theme state and a scan repository wired from the slots, then runs the bay
 * screen inside `AppTheme`. Kind 1 lays out a vehicle card whose taps call back with the vehicle.
 * Any other kind draws an outlined single-line text field. Callers must fill each slot with the
 * type the chosen branch casts to, or the cast throws during composition.
 */
package app.session2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.auth.AppearancePrefs
import app.auth.DeviceIdentity
import app.auth.ThemeState
import app.common.VehicleStatus
import app.garage.ApiClient
import app.garage.CustomerVehicle
import app.garage.SearchApi
import app.garage.SessionAndHttp
import app.holder.TaggedHolder
import app.navigation.SaveAction
import app.scan.BayTodayLoader
import app.scan.JobQueue
import app.scan.ScanLiveCoroutine
import app.scan.ScanRepository
import app.scan.ScanStore
import app.ui.theme.AppColors
import app.ui.theme.AppDimens
import app.ui.theme.AppText
import app.ui.theme.AppTheme
import app.ui.theme.AppTypography
import app.vehicle.IconStyles
import app.vehicle.ScanButtonContent
import app.vehicle.VehicleAndPhoneUtils
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.MainActivity
import java.io.File

// Composable content selected by `kind`: 0 is the themed scan screen, 1 the vehicle card body,
// anything else a single-line text field.
@Suppress("UNCHECKED_CAST")
class ScanScreenLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
) : Function2<Composer, Int, Unit> {

    /**
     * Each call builds a new body lambda and runs it with p1 and p2 unchanged, so anything it
     * remembers is tied to the caller's position in the composition.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // Composable lambdas compile to (Composer, Int) functions, so the body runs in the caller's composer.
        val body: @Composable () -> Unit = {
            when (kind) {
                // Slots for this branch: first prefs, second tagged holder, third host activity,
                // fourth app, fifth identity, sixth job queue.
                0 -> { // Scan screen: theme state, repository and themed content
                    val prefs: AppearancePrefs = first as AppearancePrefs
                    // Without keys, `currentTheme()` is read only on the first composition, and
                    // later writes to this state are what change the theme.
                    val theme: MutableState<ThemeState> = remember { mutableStateOf(prefs.currentTheme()) }
                    // This `remember` also has no keys, so the repository is built once at this
                    // call site and is not rebuilt if different slot values arrive later.
                    val scanRepo = remember {
                        val tagged: TaggedHolder = second as TaggedHolder
                        val host: MainActivity = third as MainActivity
                        val app: BridgeApp = fourth as BridgeApp
                        val identity: DeviceIdentity = fifth as DeviceIdentity
                        // The session combines the app, the tagged holder, the identity and the
                        // prefs, each of the three wrappers getting 1 as its second argument.
                        val session: SessionAndHttp = SessionAndHttp(
                            AppSource(app, 1), tagged, IdentitySource(identity, 1), PrefsSource(prefs, 1)
                        )
                        val api: SearchApi = ApiClient.instance.searchApi()
                        // The bay store lives in the host's `filesDir` under a fixed file name, so
                        // every screen built here shares that one file.
                        var store: ScanStore = ScanStore(File(host.filesDir, "scan-bay.json"))
                        // The save action and the live-scan part both get the same search API
                        // instance, and the loader gets the session built above.
                        ScanRepository(BayTodayLoader(session, null), SaveAction(api, null, 1), ScanLiveCoroutine(api, null), store)
                    }
                    // `AppTheme` reads `theme.value`, so a write to that state recomposes this
                    // block with the new theme.
                    AppTheme(theme.value) {
                        // The content receives the same `MutableState` that drives `AppTheme`,
                        // along with the remembered repository.
                        BayScreenContent(
                            fourth as BridgeApp, third as MainActivity, second as TaggedHolder, fifth as DeviceIdentity,
                            first as AppearancePrefs, sixth as JobQueue, scanRepo, theme
                        )
                    }
                }
                // Slots for this branch: vehicle, open callback, scan callback, typography,
                // add-plate callback, colors.
                1 -> { // Vehicle card: title, plate/VIN row, status and scan button
                    val v: CustomerVehicle = first as CustomerVehicle
                    val onOpen: (CustomerVehicle) -> Unit = second as (CustomerVehicle) -> Unit
                    val onScan: (CustomerVehicle) -> Unit = third as (CustomerVehicle) -> Unit
                    val type: AppTypography = fourth as AppTypography
                    val onAdd: (CustomerVehicle) -> Unit = fifth as (CustomerVehicle) -> Unit
                    val colors: AppColors = sixth as AppColors
                    Column(
                        modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Tapping the title calls onOpen; test tags embed the vehicle id, so id 42
                        // gives "open-vehicle-42", "plate-42" and "scan-42".
                        Text(
                            VehicleAndPhoneUtils.describeVehicle(v),
                            Modifier.testTag("open-vehicle-${v.id}").fillMaxWidth()
                                .heightIn(min = AppDimens.controlHeight).clickable { onOpen(v) },
                            style = MaterialTheme.typography.titleMedium
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A blank plate, such as "" or "  ", shows the add-plate button
                            // instead of the plate text, and that button calls onAdd.
                            if (v.plate.isBlank()) {
                                TextButton(
                                    onClick = { onAdd(v) },
                                    modifier = Modifier.testTag("add-plate-${v.id}").heightIn(min = AppDimens.controlHeight),
                                    colors = ButtonDefaults.textButtonColors(contentColor = colors.dark),
                                    content = ScanButtonContent.ADD_PLATE_BUTTON
                                )
                            } else {
                                AppText(v.plate, Modifier.testTag("plate-${v.id}"))
                            }
                            // The VIN appears only when it is non-null and holds at least one
                            // non-whitespace character.
                            if (!(v.vin == null || v.vin.isBlank())) {
                                AppText(v.vin, Modifier.testTag("vin-${v.id}"))
                            }
                        }
                        // The status line gets the id and the last scan, so it can show a vehicle
                        // that has never been scanned.
                        VehicleStatus(v.id, v.lastScan)
                        // Scan button for this vehicle.
                        Button(
                            onClick = { onScan(v) },
                            modifier = Modifier.testTag("scan-${v.id}").heightIn(min = AppDimens.controlHeight),
                            colors = ButtonDefaults.buttonColors(containerColor = type.primary, contentColor = type.onPrimary),
                            content = IconStyles.edit
                        )
                    }
                }
                else -> { // Single-line text field with an optional trailing text
                    // The layout direction is used only for semantics below, not for the text
                    // itself.
                    val direction: LayoutDirection = LocalLayoutDirection.current
                    val label: String? = first as String?
                    val trailing: (@Composable () -> Unit)? = label?.let { text -> @Composable { Text(text) } }
                    // Text is always laid out left to right, so in an Rtl layout the field still
                    // reads LTR while its stateDescription reports "Rtl".
                    val style: TextStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
                    // The caller's modifier from second gets a minimum height so the field meets
                    // the control height.
                    val selectable: Modifier = (second as Modifier).defaultMinSize(minHeight = AppDimens.controlHeight)
                    // Slots map as fourth the current value, fifth the change callback, third the
                    // test tag.
                    OutlinedTextField(
                        fourth as String, fifth as (String) -> Unit,
                        selectable.semantics { stateDescription = direction.name }.testTag(third as String),
                        textStyle = style,
                        label = { Text(sixth as String) },
                        trailingIcon = trailing,
                        singleLine = true
                    )
                }
            }
        }
        (body as (Composer, Int) -> Unit).invoke(p1, p2)
    }
}
