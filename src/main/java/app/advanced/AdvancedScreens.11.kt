package app.advanced

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.auth.screens.Components
import app.auth.screens.OptionField
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.obd.ReadinessGroups
import net.mivalin.elmbridge.obd.SensorBoard
import net.mivalin.elmbridge.obd.groupReadiness

// Bodies of the advanced screens: profiles, code reads, readiness and a single detail entry.
object AdvancedScreens {

    // ── Profiles ──────────────────────────────────────────────────────────────────────
    // Preset and stored profiles with use / clear actions, then a form for a new profile.
    @Composable
    fun showProfiles(
        bay: ScanSession,
        state: BayState,
        changed: Int,
    ) {
        val store = bay.store
        val selectedSuffix = stringResource(R.string.adv_selected_suffix)
        val autoProtocol = stringResource(R.string.adv_protocol_auto)
        var name by remember { mutableStateOf("") }
        var protocol by remember { mutableStateOf("") }
        // The form starts with every sensor set switched on. Its keys are copied into a set once,
        // when the screen first composes.
        var sets by remember { mutableStateOf(SensorBoard.sets.keys.toSet()) }

        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Components.screenTitle(stringResource(R.string.adv_profiles))
            Components.bodyText(stringResource(R.string.adv_profiles_lede))

            // A profile counts as selected under its own id or under its "desk:" form.
            for (spec in state.presetProfiles + store.profiles) {
                // Both forms are compared, so a profile stays marked as selected whichever of the
                // two ids the store holds.
                val isSelected = (store.selectedProfile == spec.id) || (store.selectedProfile == ("desk:" + spec.id))
                val decoratedName = spec.name + (if (isSelected) selectedSuffix else "")
                Text(
                    text = decoratedName,
                    color = if (isSelected) Components.textColor() else Components.mutedColor(),
                )
                val displayProtocol = if (spec.protocol.isBlank()) autoProtocol else spec.protocol
                // A blank protocol shows the localized auto label as it is. A real protocol is
                // wrapped in bidi isolates so it keeps its own direction inside right-to-left
                // text.
                val displayProtocolLine = if (spec.protocol.isBlank()) displayProtocol else wrapWithIsolates(spec.protocol)
                Text(
                    text = stringResource(R.string.adv_protocol_line, displayProtocolLine),
                    color = Components.borderColor(),
                    fontSize = 12.sp,
                )
                Components.textButton(
                    text = stringResource(R.string.adv_profile_use),
                    onClick = { bay.applyProfile(state, spec) },
                )
            }
            // The clear action appears only while some profile id is stored.
            if (!store.selectedProfile.isBlank()) {
                Components.textButton(
                    text = stringResource(R.string.adv_profile_clear),
                    onClick = { bay.clearProfile() },
                )
            }

            // A new profile: name, protocol and the chosen sensor sets, saved together.
            Components.sectionHeader(stringResource(R.string.adv_profile_new))
            Components.labeledInput(
                label = stringResource(R.string.adv_name),
                value = name,
                onValueChange = { name = it },
            )
            OptionField.tagChooser(
                label = stringResource(R.string.adv_protocol_hint),
                selectedKey = protocol,
                options = ProtocolChoices.tags,
                onChanged = { protocol = it },
                fieldTag = "adv-protocol",
            )
            for (e in SensorBoard.sets.entries) {
                val key = e.key
                val curated = e.value
                val checked = sets.contains(key)
                // Each toggle assigns a new set rather than changing the old one, so the state
                // change is seen and the switches recompose.
                Components.labeledSwitch(
                    text = curated,
                    checked = checked,
                    onChecked = { on -> sets = if (on) sets + key else sets - key },
                )
            }
            // The form values are passed exactly as entered. Nothing on this screen checks the
            // name or the protocol first.
            Components.selectableButton(
                text = stringResource(R.string.adv_profile_save),
                onClick = { bay.saveProfile(name, protocol, sets) },
            )
        }
    }

    // ── Read codes ───────────────────────────────────────────────────────────────────
    // The read plan is rebuilt when the state or the store's generation changes.
    @Composable
    fun showReadCodes(
        bay: ScanSession,
        state: BayState,
    ) {
        val result = state.readStatus
        val generation = bay.store.generation.value
        // The plan is rebuilt only when the state object or the generation value changes. Any
        // other recomposition reuses the plan already built.
        val plan = remember(state, generation) { bay.readPlan() }

        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Components.screenTitle(stringResource(R.string.adv_nav_read))
            Components.bodyText(stringResource(R.string.adv_read_lede, "04"))
            Text(
                text = readSource(bay, state),
                color = Components.borderColor(),
            )
            // Only offered while connected and no read status is pending.
            Components.selectableButton(
                text = stringResource(R.string.adv_next_read),
                onClick = { bay.pickNextPlannedRead() },
                selected = result.isEmpty() && state.connection == "connected",
            )
            // A status made only of whitespace is hidden here, yet it still counts as pending for
            // the button above, which checks isEmpty.
            if (!result.isBlank()) {
                Text(
                    text = state.readStatus,
                    color = Components.textColor(),
                )
            }
            readPlanList(state, plan)
        }
    }

    // ── Readiness ────────────────────────────────────────────────────────────────────
    // MIL, ignition and DTC count from the reading, then the monitors split into
    // continuous and non-continuous groups.
    @Composable
    fun showReadiness(
        state: BayState,
    ) {
        val reading = state.reading
        // If the readiness entry is missing or is not a map, this is null and the screen shows the
        // "none" text.
        val readiness = reading?.get("readiness") as? Map<*, *>
        // Entries that are not maps are dropped, and a missing or mistyped list becomes empty.
        val monitors = (readiness?.get("monitors") as? List<*>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList()

        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Components.screenTitle(stringResource(R.string.adv_readiness))
            if (readiness == null) {
                Text(
                    text = stringResource(R.string.adv_ready_none),
                    color = Components.borderColor(),
                )
            } else {
                // Only a Boolean true turns MIL on. A string or a number is shown as off.
                val mil = readiness["mil"] == true
                Text(
                    text = stringResource(R.string.adv_mil_line, stringResource(if (mil) R.string.adv_on else R.string.adv_off)),
                    color = if (mil) Components.selectedColor() else Components.cardColor(),
                )
                // A missing ignition or DTC count is shown as an empty string.
                Text(
                    text = stringResource(R.string.adv_ignition_line, readiness["ignition"] ?: "", readiness["dtc_count"] ?: ""),
                    color = Components.mutedColor(),
                )
                val ready: ReadinessGroups = groupReadiness(monitors)
                Text(
                    text = stringResource(R.string.adv_ready_count, ready.ready, ready.supported),
                    color = Components.mutedColor(),
                )
                Components.sectionHeader(stringResource(R.string.adv_ready_continuous))
                for (monitor in ready.continuous) {
                    monitorRow(monitor)
                }
                Components.sectionHeader(stringResource(R.string.adv_ready_once))
                for (monitor in ready.nonContinuous) {
                    monitorRow(monitor)
                }
            }
        }
    }

    // ── Device ───────────────────────────────────────────────────────────────────────
    // One entry: pid and name, a status line coloured by its state, then optional
    // mark and raw text.
    @Composable
    fun showDevice(
        adapter: Map<String, Any?>,
    ) {
        Column(
            modifier = Modifier.padding(vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A missing pid becomes the text "null" rather than being skipped. It is isolated so
            // the id keeps its direction inside right-to-left text.
            val s1 = wrapWithIsolates(adapter["pid"].toString())
            Text(
                text = stringResource(R.string.adv_pair, s1, adapter["name"] ?: ""),
                color = Components.mutedColor(),
            )
            // A missing state reaches stateColor as the string "null".
            Text(
                text = stateLine(adapter),
                color = stateColor(adapter["state"].toString()),
            )
            // A missing or blank mark shows no line at all.
            val mark = (adapter["mark"]?.toString()) ?: ""
            if (!mark.isBlank()) {
                Text(
                    text = mark,
                    color = Components.borderColor(),
                    fontSize = 12.sp,
                )
            }
            val raw = (adapter["raw"]?.toString()) ?: ""
            if (!raw.isBlank()) {
                Components.caption(raw)
            }
        }
    }
}
