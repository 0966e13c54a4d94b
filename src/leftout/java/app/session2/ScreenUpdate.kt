/*
 * Applies one of five updates picked by kind, either to a BayState or to a LazyListScope. Kinds 0
 * to 2 return a copy of the given state with the captured values set, leaving every other field
 * unchanged. Kinds 3 and 4 add list content: a sensor header followed by sensor rows, or service
 * intervals followed by an optional load-more row.
 */
package app.session2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.advanced.SensorRow
import app.advanced.SensorsItem
import app.ui.LoadMoreItem
import app.vehicle.ServiceItemContent
import app.vehicle.VehicleHistoryUiState

internal class ScreenUpdate(private val first: Any?, private val second: Any?, private val third: Any?, private val fourth: Any?, private val kind: Int) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
            val audits = first as ArrayList<AuditRow>
            val customers = second as ArrayList<Workshop>
            val vehicles = third as ArrayList<Workshop>
            val jobs = fourth as ArrayList<Workshop>
            val state = p1 as BayState
            // Customers sort by name, then by company when name is null, then by id; a customer
            // with a null name and a set company is ordered by its company. sortedBy is stable, so
            // equal keys keep their input order.
            return state.copy(
                                        audits = audits.sortedBy { it.ts },
                                        customers = customers.sortedBy { it.name ?: it.company ?: it.id },
                                        vehicles = k8.l_2.K(vehicles),
                                        jobs = jobs.sortedBy { it.createdAt },
                                    )
            }
            1 -> {
            val mode = first as String
            val token = second as String
            val safetyCopy = third as String
            val session = fourth as ScanSession
            val state = p1 as BayState
            // tripActive is called when this reducer runs, not when the object is built, so
            // session reflects the gate at update time.
            return state.copy(
                                        mode = mode,
                                        token = token,
                                        safetyCopy = safetyCopy,
                                        session = session.gate.tripActive(),
                                    )
            }
            2 -> {
            val customerChoices = first as List<Workshop>
            val error = second as String
            val jobChoices = third as List<Workshop>
            val vehicleChoices = fourth as List<Workshop>
            val state = p1 as BayState
            return state.copy(
                                        customerChoices = customerChoices,
                                        error = error,
                                        jobChoices = jobChoices,
                                        vehicleChoices = vehicleChoices,
                                    )
            }
            3 -> {
            val values = first as List<SensorValue>
            val read = second as ScanSession
            val state = third as BayState
            val failed = fourth as List<String>
            val child = p1 as LazyListScope
            // The header item comes first, then one row per value; each pid must be unique because
            // lazy list keys may not repeat.
            child.item {
                SensorsItem(read, state, failed, values)
            }
            child.items(values, key = { row -> row.pid }) { row ->
                SensorRow(row)
            }
            // Unit is returned to meet the Function1 contract for the list-building kinds.
            return Unit
            }
            else -> {
            val items = first as List<ServiceInterval>
            val history = second as VehicleHistoryUiState
            val dateFormat = third as (String?) -> String
            val onDetailsClick = fourth as () -> Unit
            val lazy = p1 as LazyListScope
            lazy.items(items, key = { item -> item.id }) { item ->
                ServiceItemContent(item, dateFormat)
            }
            // The load-more row is added only while history reports more, always under the fixed
            // key "more".
            if (history.hasMore) {
                lazy.item(key = "more") {
                    LoadMoreItem(history, items, onDetailsClick)
                }
            }
            return Unit
            }
        }
    }
}
