package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import components.BodyLine
import components.LabeledButton
import components.LabeledTextField
import components.PrimaryButton
import components.RawDetails
import components.SectionHeading
import components.SelectField
import components.concerningColor
import components.formatValue
import components.mutedColor
import components.rawColor
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.PidSpec
import net.mivalin.elmbridge.obd.Formula
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.wrapWithIsolates

object AdvancedScreens {
    /** Mode 06 test results from the last scan, each with its limits and raw bytes. */
    @Composable
    fun Mode06(state: BayState) {
        val raw = state.scan?.get("mode06")
        // A missing or non-list mode06 entry gives no rows and shows the none message; list items
        // that are not maps are dropped.
        val rows = (raw as? List<*>)?.mapNotNull { it as? Map<*, *> }.orEmpty()
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            SectionHeading(stringResource(R.string.adv_mode06))
            if (rows.isEmpty()) Text(
                stringResource(R.string.adv_mode06_none),
                color = rawColor(),
            )
            // A row without a numeric value shows its scaling text, or the raw label.
            val raws = stringResource(R.string.adv_raw)
            rows.forEach { row ->
                val reading = when (val value = row["value"]) {
                    is Number -> formatValue(value.toDouble())
                    else -> row["scaling"]?.toString() ?: raws
                }
                Text(
                    stringResource(
                        R.string.adv_mode06_row,
                        wrapWithIsolates(row["mid"].toString()),
                        wrapWithIsolates((row["tid"] ?: "—").toString()),
                        reading,
                        row["unit"] ?: "",
                    ),
                    color = mutedColor(),
                )
                Text(
                    stringResource(
                        R.string.adv_mode06_limits,
                        row["minimum"] ?: "—",
                        row["maximum"] ?: "—",
                        wrapWithIsolates((row["ecu"] ?: "").toString()),
                    ),
                    color = rawColor(),
                    fontSize = 12.sp,
                )
                // A row without raw bytes passes an empty string.
                RawDetails(row["raw"]?.toString().orEmpty())
            }
        }
    }

    @Composable
    fun ReadinessRow(row: Map<*, *>) {
        // Supported is tested first, so a monitor that reports ready but not supported still shows
        // as unsupported. Only a literal true counts, so a missing or non-boolean flag reads as
        // unsupported or not ready.
        val k =
            when {
                row["supported"] != true -> "unsupported"
                row["ready"] == true -> "ready"
                else -> "not_ready"
            }
        val state = stringResource(
            when (k) {
                "unsupported" -> R.string.adv_not_supported
                "ready" -> R.string.adv_ready_state
                else -> R.string.adv_not_ready
            },
        )
        // Only a not-ready monitor is highlighted; unsupported ones stay muted like ready ones.
        Text(
            stringResource(R.string.adv_pair, row["name"] ?: "", state),
            color = when (k) {
                "not_ready" -> concerningColor()
                else -> mutedColor()
            },
        )
    }

    @Composable
    fun PidEditor(
        bay: ScanSession,
        state: BayState,
        index: Int,
    ) {
        val s = bay.store
        val base = androidx.compose.ui.platform.LocalContext.current
        // These fields are remembered without keys, so they survive recomposition but are lost
        // when this editor leaves the composition.
        val name = remember { mutableStateOf("") }
        val header = remember { mutableStateOf("") }
        val mode = remember { mutableStateOf("01") }
        val pid = remember { mutableStateOf("") }
        // The formula starts as A and goes back to A after a successful save, not to empty.
        val formula = remember { mutableStateOf("A") }
        val unit = remember { mutableStateOf("") }
        val saveError = remember { mutableStateOf("") }
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            SectionHeading(stringResource(R.string.adv_pids))
            BodyLine(stringResource(R.string.adv_pids_lede))
            // The three lists are joined without removing duplicates, so a spec in more than one
            // of them is listed once per occurrence.
            s.customs.plus(s.jobCustoms).plus(state.pidCustoms).forEach { c ->
                // The latest read for this PID and mode supplies the bytes.
                val hex =
                    (state.scan?.get("custom_reads") as? List<*>)
                        ?.mapNotNull { it as? Map<*, *> }
                        ?.lastOrNull {
                            // PID and mode match case-insensitively, and lastOrNull takes the
                            // final matching entry in list order. With no match, or no
                            // custom_reads list, hex is empty.
                            it["pid"]?.toString().equals(c.pid, ignoreCase = true) &&
                                it["mode"]?.toString().equals(c.mode, ignoreCase = true)
                        }?.let { it["data_hex"]?.toString() }
                        .orEmpty()
                val r = Formula.apply(c.formula, hex)
                Text(
                    stringResource(
                        R.string.adv_pair,
                        wrapWithIsolates(c.mode + c.pid),
                        c.name,
                    ),
                    color = mutedColor(),
                )
                Text(
                    when {
                        // The empty-bytes case is checked before r.ok, so a PID that was never
                        // read shows the no-bytes message whatever the formula returned.
                        hex.isEmpty() -> stringResource(R.string.adv_no_bytes)
                        // An ok result without a value is shown as 0.
                        r.ok -> stringResource(
                            R.string.adv_value_unit,
                            formatValue(r.value ?: 0.0),
                            c.unit,
                        )
                        else -> stringResource(R.string.adv_unsupported)
                    },
                    color = if (r.ok) mutedColor() else concerningColor(),
                )
                LabeledButton(stringResource(R.string.adv_pid_remove)) { bay.removePid(c) }
            }
            LabeledTextField(stringResource(R.string.adv_name), name.value, onChange = { name.value = it })
            LabeledTextField(stringResource(R.string.adv_header), header.value, onChange = { header.value = it })
            SelectField(
                stringResource(R.string.adv_mode),
                mode.value,
                ObdLists.modeOptions,
                onSelect = { mode.value = it },
                id = "adv-pid-mode",
            )
            LabeledTextField(stringResource(R.string.adv_pid), pid.value, onChange = { pid.value = it })
            LabeledTextField(stringResource(R.string.adv_formula), formula.value, onChange = { formula.value = it })
            SelectField(
                stringResource(R.string.adv_unit),
                unit.value,
                ObdLists.unitOptions,
                onSelect = { unit.value = it },
                id = "adv-pid-unit",
            )
            if (saveError.value.isNotBlank()) {
                Text(saveError.value, color = concerningColor())
            }
            // The inputs are cleared only in onStored. On error they keep their text so it can be
            // corrected, and the message stays until a later save succeeds.
            PrimaryButton(stringResource(R.string.adv_pid_save)) {
                bay.saveAdvanced(
                    base,
                    PidSpec(
                        mode.value,
                        header.value,
                        pid.value,
                        formula.value,
                        unit.value,
                        name.value,
                    ),
                    onStored = {
                        saveError.value = ""
                        name.value = ""
                        header.value = ""
                        pid.value = ""
                        formula.value = "A"
                        unit.value = ""
                    },
                    onError = { saveError.value = it },
                )
            }
        }
    }
}
