package app.advanced

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.auth.screens.SelectField
import app.auth.screens.bodyText
import app.auth.screens.getAlertColor
import app.auth.screens.getBorderColor
import app.auth.screens.getMutedColor
import app.auth.screens.getTextColor
import app.auth.screens.labeledInput
import app.auth.screens.screenTitle
import app.auth.screens.selectableButton
import app.auth.screens.textButton
import app.session2.BayState
import app.session2.ScanSession
import app.ui.ActionDispatcher
import app.ui.theme.wrapWithIsolates
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.AlertSpec
import net.mivalin.elmbridge.obd.hasDecoder
import net.mivalin.elmbridge.obd.supportedFromHex
import app.advanced.ObdLists
import app.scan2.StringUtils

object AdvancedScreens {

    @Composable
    fun drawAccelerationSection(bay: ScanSession, state: BayState) {
        val accel100 = stringResource(R.string.adv_accel_100)
        val accel60 = stringResource(R.string.adv_accel_60)
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_accel))
            bodyText(stringResource(R.string.adv_accel_lede, accel100, accel60))
            val start = stringResource(R.string.adv_accel_start)
            val onStart = remember(bay) { ConnectionAction(bay, 3) }
            selectableButton(start, onStart, state.detail.isEmpty())

            Text(text = accel100, color = getBorderColor())
            val accel100Value = state.accel100
            // A blank value, including whitespace-only, shows the not-measured text.
            Text(
                text = if (accel100Value.isBlank()) stringResource(R.string.adv_not_measured) else accel100Value,
                color = getMutedColor(),
                fontSize = 28.sp
            )
            val accel60Value = state.accel60
            Text(text = accel60, modifier = Modifier.padding(top = 12.dp), color = getBorderColor())
            Text(
                text = if (accel60Value.isBlank()) stringResource(R.string.adv_not_measured) else accel60Value,
                color = getMutedColor(),
                fontSize = 28.sp
            )
        }
    }

    @Composable
    fun drawAlertRow(bay: ScanSession, spec: AlertSpec, index: Int, list: List<String>) {
        // Edits are local to the row and reset when spec.id or index changes.
        var op by remember(spec.id, index) { mutableStateOf(spec.op) }
        var threshold by remember(spec.id, index) { mutableStateOf(StringUtils.format(spec.threshold)) }
        var pid by remember(spec.id, index) { mutableStateOf(spec.pid) }

        // Shows the saved spec values, not the pending edits, until Update is applied.
        Text(
            stringResource(R.string.adv_pair, spec.pid.wrapWithIsolates(), spec.op),
            color = getMutedColor()
        )
        SelectField(stringResource(R.string.adv_pid), pid, ObdLists.mergeWithCurrent(pid, list), onValueChange = { pid = it }, testTag = "adv-alert-pid-${spec.id}")
        Row {
            val gtLabel = stringResource(R.string.adv_gt)
            val onGt = { op = "gt" }
            textButton(gtLabel, onGt)
            val ltLabel = stringResource(R.string.adv_lt)
            val onLt = { op = "lt" }
            textButton(ltLabel, onLt)
        }
        // Any op other than "gt", including an unexpected stored value, is displayed with the "lt"
        // label.
        Text(if (op == "gt") stringResource(R.string.adv_gt) else stringResource(R.string.adv_lt), color = getTextColor())
        labeledInput(stringResource(R.string.adv_threshold), threshold, { threshold = it }, numeric = true)
        val updateLabel = stringResource(R.string.adv_alert_update)
        // Keyed on the edited threshold, op and pid so the action is rebuilt with the current
        // values; without them Update would submit stale edits.
        val onUpdate = remember(
            threshold,
            bay,
            spec,
            op,
            pid
        ) { IssueAction(bay, spec, threshold, op, pid) }
        selectableButton(updateLabel, onUpdate)

        val removeLabel = stringResource(R.string.adv_remove)
        // Only bay and spec are keys, since removal does not use the edited fields.
        val onRemove = remember(bay, spec
        ) { ActionDispatcher(bay, 15, spec) }
        textButton(removeLabel, onRemove)
    }

    @Composable
    fun drawAdvancedAlerts(bay: ScanSession, state: BayState, index: Int) {
        // Draft fields for a new alert start as no PID, "gt" and "100". Without keys they survive
        // recomposition even if bay changes.
        var newPid by remember { mutableStateOf("") }
        var newOp by remember { mutableStateOf("gt") }
        var newThreshold by remember { mutableStateOf("100") }
        // A missing scan or bitmap entry passes an empty string. PIDs are sorted as numbers before
        // formatting, and Locale.US keeps the hex digits ASCII; for example, 12 becomes "0C".
        val alertPidOptions = supportedFromHex(state.scan?.get("supported_pid_bitmap_hex")?.toString() ?: "")
            .filter { hasDecoder(it) }
            .sorted()
            .map { String.format(java.util.Locale.US, "%02X", it) }
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            screenTitle(stringResource(R.string.adv_alerts))
            state.alerts.forEach { Text(it, color = getAlertColor()) }

            // Every row receives the same index, so its edit state is keyed mainly by spec.id.
            bay.store.alerts.forEach { spec -> drawAlertRow(bay, spec, index, alertPidOptions) }
            SelectField(stringResource(R.string.adv_pid), newPid, ObdLists.mergeWithCurrent(newPid, alertPidOptions), onValueChange = { newPid = it }, testTag = "adv-alert-pid")
            Row {
                val gtLabel = stringResource(R.string.adv_gt)
                val onGt = { newOp = "gt" }
                textButton(gtLabel, onGt)
                val ltLabel = stringResource(R.string.adv_lt)
                val onLt = { newOp = "lt" }
                textButton(ltLabel, onLt)
            }
            Text(if (newOp == "gt") stringResource(R.string.adv_gt) else stringResource(R.string.adv_lt), color = getTextColor())
            labeledInput(stringResource(R.string.adv_threshold), newThreshold, { newThreshold = it }, numeric = true)
            val saveLabel = stringResource(R.string.adv_alert_save)
            // Keyed on the draft values so Save always uses what is currently entered.
            val onSave = remember(bay, newThreshold, newPid, newOp
            ) { VehicleActions(bay, newThreshold, newPid, newOp, 2) }
            selectableButton(saveLabel, onSave)
        }
    }

}
