package net.mivalin.elmbridge.obd

import net.mivalin.elmbridge.data.SignalPackStore
import net.mivalin.elmbridge.data.Store

/** Which services a scan reads: the vehicle's protocol, the profile's
 *  sets, its custom PIDs, the sensors expected of this car, and its
 *  signal pack. */
object ScanPlanFactory {
    fun forStore(store: Store): ReadPlan {
        val profile = store.profiles.firstOrNull { it.id == store.selectedProfile }
        val custom = (store.customs + store.jobCustoms).map {
            mapOf("name" to it.name, "header" to it.header, "mode" to it.mode,
                "pid" to it.pid, "formula" to it.formula, "unit" to it.unit)
        }
        // The scan target wins; the store's year is used only when the target has none.
        val year = ScanTarget.year() ?: store.year.toIntOrNull()
        val make = ScanTarget.make().ifBlank { store.make }
        val model = ScanTarget.model().ifBlank { store.model }
        // Expected PIDs are looked up only for a confirmed model; otherwise the plan gets an empty
        // list.
        val expected = takeIf { store.modelConfirmed }
            ?.let { ExpectedSensors.pids(make, model, year) }
        val pack = if (make.isNotBlank() && model.isNotBlank()) {
            SignalPackStore.pick(make, model, year)
        } else null
        // When no pack could load, say so.
        var missing: String?
        missing = null
        // With only one of make or model known, missing stays null.
        if (pack == null) {
            when {
                make.isBlank() && model.isBlank() -> missing = "unknown-vehicle"
                make.isNotBlank() && model.isNotBlank() ->
                    missing = listOf(make, model).filter { it.isNotBlank() }.joinToString(" ")
            }
        }

        // The vehicle's cached protocol hint outranks the profile's.
        val observedProto = if (ScanTarget.vehicle() > 0) {
            store.protocolHint(ScanTarget.vehicle().toString())
        } else ""
        // Only a single character 0-9 or A survives, after uppercasing: "a" becomes "A", "10"
        // becomes "".
        val protocol = observedProto
            .ifBlank { profile?.protocol.orEmpty() }.uppercase()
            .let { if (it.matches(Regex("^[0-9A]$"))) it else "" }

        return ReadPlan(
            protocol = protocol,
            sets = profile?.sets,
            customPids = custom,
            expectedPids = expected.orEmpty(),
            pack = pack,
            packMissing = missing
        )
    }
}
