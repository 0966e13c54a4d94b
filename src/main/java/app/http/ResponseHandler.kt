/*
 * Turns a desk reply map into a new bay state. The kind fixed at construction picks which reply
 * key is read and which one or two fields of the copied state are replaced; every other field is
 * carried over. Two helpers normalise the lists so that malformed entries drop out instead of
 * failing.
 */
package app.http

import app.session2.BayState

/**
 * Folds a desk answer into the bay state. [kind] names the list the answer carries: 9 a make's
 * models (with the catalog note), 10 stock parts, 11 a vehicle's jobs, 12 a customer's vehicles,
 * 13 makes, 14 a job's issues, any other the customers found.
 */
class ResponseHandler(private val kind: Int) : (BayState, Map<String, Any?>) -> BayState {
    /**
     * Only the named fields change. A reply that lacks its key still replaces the list, with an
     * empty one: kind 10 with no "parts" clears garageParts.
     */
    override fun invoke(state: BayState, reply: Map<String, Any?>): BayState = when (kind) {
        9 -> state.copy(catalogModels = names(reply["models"]), catalogNote = reply["note"]?.toString().orEmpty())
        10 -> state.copy(garageParts = rows(reply["parts"]))
        11 -> state.copy(garageJobs = rows(reply["jobs"]))
        12 -> state.copy(garageVehicles = rows(reply["vehicles"]))
        13 -> state.copy(catalogMakes = names(reply["makes"]))
        14 -> state.copy(garageIssues = rows(reply["issues"]))
        else -> state.copy(customers = rows(reply["customers"]))
    }

    // Catalog entries come as {name} objects; a plain string is taken as the name.
    private fun names(list: Any?): List<String> =
        (list as? List<*>).orEmpty().mapNotNull { (if (it is Map<*, *>) it["name"] else it)?.toString() }

    /**
     * Input that is not a list gives an empty list, and rows that are not maps are dropped. Keys
     * become strings, so {1: "a"} turns into {"1": "a"}.
     */
    private fun rows(list: Any?): List<Map<String, Any?>> =
        (list as? List<*>).orEmpty().mapNotNull { row -> (row as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value } }
}
