/*
 * Works out which PIDs and catalog signals apply to a vehicle, and can also query those signals
 * over an ELM327 link. It draws on two sources: a built-in list of expected rows, and a JSON
 * signal catalog read from disk the first time it is needed. load parses that JSON into the shared
 * catalog list and then sets loaded; pids, signalRows and vehicles call ensureLoaded before they
 * read the catalog. signalRows filters the catalog by make, model and year window, and
 * catalogGroups, readCatalog, signals and hasPack all build on it. packNote turns the hasPack
 * result into a sentence for the user.
 */
package net.mivalin.elmbridge.obd

import java.io.File
import net.mivalin.elmbridge.json.Json

/**
 * The sensor checklist: built-in expected PID rows per vehicle, combined with
 * the bundled OBDb signal catalog.
 */
object ExpectedSensors {

    /**
     * Set only after a successful parse. The catalog is assigned before this flag is written, so a
     * thread that reads true also sees the new list.
     */
    @Volatile
    private var loaded = false
    private var catalog: List<ObdbVehicle> = emptyList()

    /**
     * Each PID is a mode 01 PID byte in hex, without the leading "01".
     */
    val rows: List<ExpectedRow> = listOf(
        ExpectedRow("Nissan", "Patrol", 2010, 2024, listOf(
            "04", "05", "06", "07", "0B", "0C", "0D", "0E", "0F", "10", "11", "1C", "1F", "21", "2F", "33", "42",
        )),
    )

    /**
     * A null bound leaves that side open. With yearFrom 2015 and yearTo null, 2020 passes and 2012
     * fails.
     */
    private fun applies(s: ObdbSignal, year: Int): Boolean {
        val from = s.yearFrom
        val to = s.yearTo
        if (from != null && year < from) return false
        if (to != null && year > to) return false
        return true
    }

    /**
     * The paths are tried in order and the first file that exists wins. If no file is found, or
     * the JSON does not parse, loaded stays false and the catalog stays empty, so the search runs
     * again on the next call.
     */
    private fun ensureLoaded() {
        if (loaded) return
        // Look for the catalog asset relative to the working directory.
        val candidates = listOf(
            "src/main/assets/obdb-catalog.json",
            "app/src/main/assets/obdb-catalog.json",
            "../app/src/main/assets/obdb-catalog.json",
            "../../android/app/src/main/assets/obdb-catalog.json",
        )
        for (rel in candidates) {
            val f = File(rel)
            if (f.isFile) {
                load(f.readText())
                return
            }
        }
    }

    /**
     * Looser than norm because dashes and underscores count as spaces: " land-cruiser_ 200 "
     * becomes "LAND CRUISER 200".
     */
    private fun matchKey(value: String): String =
        value.trim().uppercase().replace('-', ' ').replace('_', ' ').replace(Regex("\\s+"), " ")

    /**
     * Accepts only four hex characters that start with 01. For example, "010c" gives "0C" and
     * "22F190" gives null.
     */
    private fun mode01(cmd: String): String? {
        val m = Regex("^01([0-9A-F]{2})$").matchEntire(cmd.uppercase())
        return m?.groupValues?.get(1)
    }

    /**
     * Lines are grouped by path, and the groups keep the order in which each path first appears,
     * because LinkedHashMap keeps insertion order.
     */
    fun catalogGroups(make: String, model: String, year: Int?, decided: Boolean): List<CatalogGroup> {
        if (!decided) return emptyList()
        val sigs = signalRows(make, model, year) ?: return emptyList()
        val order = LinkedHashMap<String, MutableList<String>>()
        for (sig in sigs) {
            order.getOrPut(sig.path, { mutableListOf() }).add(signalLine(sig))
        }
        return order.map { (path, lines) -> CatalogGroup(path, lines) }
    }

    fun catalogLines(make: String, model: String, year: Int?, decided: Boolean): List<String> =
        catalogGroups(make, model, year, decided).flatMap { it.lines }

    /**
     * Any applicable catalog signal counts as a pack. Only when there is none does it fall back to
     * the built-in rows, matched with norm and the same year rules that pids uses.
     */
    fun hasPack(make: String, model: String, year: Int?): Boolean {
        val sigs = signals(make, model, year)
        if (sigs != null && sigs.isNotEmpty()) return true
        val mk = norm(make)
        val md = norm(model)
        if (mk.isNotEmpty() && md.isNotEmpty() && year != null && year >= 1980) {
            return rows.any { r ->
                norm(r.make) == mk && norm(r.model) == md && year in r.yearFrom..r.yearTo
            }
        }
        return false
    }

    /**
     * Expects a root object whose "vehicles" array holds objects with make, model, slug,
     * year_from, year_to and a signals array of arrays. If the root is not an object or "vehicles"
     * is missing, it returns without touching catalog or loaded.
     */
    fun load(text: String) {
        val root = Json.parse(text) as? Map<*, *> ?: return
        val vehArr = root["vehicles"] as? List<*> ?: return
        val list = mutableListOf<ObdbVehicle>()
        for (v in vehArr) {
            val m = v as? Map<*, *> ?: continue
            val sigArr = m["signals"] as? List<*>
            val signals = sigArr?.mapNotNull { item ->
                val s = item as? List<*> ?: return@mapNotNull null
                // A signal needs at least five entries and a non-null first entry. Entries 3 and 4
                // are kept only if they are numbers; entries 5 and 6 are optional, are trimmed and
                // default to empty.
                if (s.size < 5 || s[0] == null) return@mapNotNull null
                ObdbSignal(
                    s[0].toString(),
                    s[1]?.toString() ?: "",
                    s[2]?.toString() ?: "",
                    (s[3] as? Number)?.toInt(),
                    (s[4] as? Number)?.toInt(),
                    s.getOrNull(5)?.toString()?.trim() ?: "",
                    s.getOrNull(6)?.toString()?.trim() ?: "",
                )
            } ?: emptyList()
            list += ObdbVehicle(
                m["make"]?.toString() ?: "",
                m["model"]?.toString() ?: "",
                m["slug"]?.toString() ?: "",
                (m["year_from"] as? Number)?.toInt(),
                (m["year_to"] as? Number)?.toInt(),
                signals,
            )
        }
        // The whole catalog is replaced, not merged.
        catalog = list
        loaded = true
    }

    /**
     * Unlike matchKey, a dash stays a dash, so "LAND-CRUISER" and "LAND CRUISER" differ here.
     */
    fun norm(value: String): String =
        value.trim().replace(Regex("\\s+"), " ").uppercase()

    /**
     * The first message has the same preconditions as pids: model decided, make and model not
     * blank, and year 1980 or later.
     */
    fun packNote(make: String, model: String, year: Int?, decided: Boolean): String {
        if (!decided || make.isBlank() || model.isBlank() || year == null || year < 1980) {
            return "The model is not confirmed. These rows are the PIDs this ECU reported."
        }
        return if (!hasPack(make, model, year)) {
            "No model pack for ${make.trim()} ${model.trim()} $year. These rows are the PIDs this " +
                "ECU reported, with standard names."
        } else {
            "Model pack loaded for ${make.trim()} ${model.trim()} $year. A mark means that PID is " +
                "in the pack. Other rows are still PIDs this ECU reported."
        }
    }

    /**
     * Returns null when the inputs fail the checks, or when neither a built-in row nor any
     * year-applicable catalog signal matches. A catalog signal that is not mode 01 still counts as
     * a match, so the list can be empty. The linked map drops duplicate keys and keeps
     * first-insertion order.
     */
    fun pids(make: String, model: String, year: Int?, overrides: List<Map<String, Any?>> = emptyList()): List<String>? {
        val mk = norm(make)
        val md = norm(model)
        if (mk.isEmpty() || md.isEmpty() || year == null || year < 1980) return null
        ensureLoaded()
        val found = linkedMapOf<String, Boolean>()
        var matched = false
        val row = rows.firstOrNull { r ->
            norm(r.make) == mk && norm(r.model) == md && year in r.yearFrom..r.yearTo
        }
        if (row != null) {
            matched = true
            for (p in row.pids) found[pidKey(p)] = true
        }
        for (v in catalog) {
            if (v.model.isNotBlank() &&
                matchKey(v.make) == matchKey(mk) &&
                matchKey(v.model) == matchKey(md)
            ) {
                for (s in v.signals) {
                    if (applies(s, year)) {
                        val p01 = mode01(s.cmd)
                        if (p01 != null) found[pidKey(p01)] = true
                        matched = true
                    }
                }
            }
        }
        if (!matched) return null
        for (o in overrides) {
            val oMake = o["make"]?.toString() ?: ""
            if (norm(oMake) != mk) continue
            val oModel = o["model"]?.toString() ?: ""
            if (norm(oModel) != md) continue
            // If an override has no year bound, that side defaults to the requested year, so the
            // range always includes it.
            val lo = (o["year_from"] as? Number)?.toInt() ?: year
            val hi = (o["year_to"] as? Number)?.toInt() ?: year
            if (year !in lo..hi) continue
            val key = pidKey(o["pid"]?.toString() ?: "")
            if (key.isNotEmpty()) found[key] = true
        }
        return found.keys.toList()
    }

    /**
     * For example, "41 0C 1A F8\r\n\r\n>" becomes "41 0C 1A F8", and any "SEARCHING..." token is
     * dropped.
     */
    fun rawResponse(text: String): String {
        val body = text.uppercase().replace(">", " ").replace(Regex("[\\r\\n]+"), " ")
        return body.split(Regex("\\s+"))
            .filter { it.isNotBlank() && it != "SEARCHING..." }
            .joinToString(" ")
    }

    /**
     * Returns empty unless both connected and decided are true. A signal is sent only when its
     * command passes readableCommand and its header is 3 to 8 uppercase hex digits; the header is
     * set with ATSH first. If the command send throws, the line is kept without a response.
     */
    fun readCatalog(
        elm: Elm327,
        connected: Boolean,
        make: String,
        model: String,
        year: Int?,
        decided: Boolean,
    ): List<CatalogGroup> {
        if (!connected || !decided) return emptyList()
        val sigs = signalRows(make, model, year) ?: return emptyList()
        if (sigs.isEmpty()) return emptyList()

        val order = LinkedHashMap<String, MutableList<String>>()
        for (sig in sigs) {
            var block = ""
            if (readableCommand(sig.cmd) && Regex("^[0-9A-F]{3,8}$").matches(sig.header)) {
                elm.send("ATSH${sig.header}")
                var raw = ""
                try {
                    raw = elm.send(sig.cmd)
                } catch (_: Exception) {
                    raw = ""
                }
                block = rawResponse(raw)
            }
            var line = signalLine(sig)
            if (block.isNotEmpty()) line = line + "  " + block
            order.getOrPut(sig.path, { mutableListOf() }).add(line)
        }
        return order.map { (path, lines) -> CatalogGroup(path, lines) }
    }

    /**
     * The command must be hex of even length, and its first byte is read as the service. For
     * example, "22F190" is allowed, "2EF190" is rejected, and "010" is rejected because its length
     * is odd.
     */
    fun readableCommand(cmd: String): Boolean {
        val c = cmd.uppercase()
        if (!Regex("^[0-9A-F]+$").matches(c)) return false
        if (c.length < 2 || c.length % 2 != 0) return false
        val service = c.substring(0, 2)
        if (service == "04" || service == "08") return false
        return service !in listOf("10", "11", "27", "28", "2E", "2F", "31", "34", "35", "36", "37", "3B", "3D")
    }

    fun signalLine(row: CatalogSignal): String =
        "${row.name}  ${row.cmd}  ${row.header}"

    /**
     * Returns null when no catalog vehicle with a non-blank model matches, and an empty list when
     * vehicles match but no signal applies to the year. Duplicates with the same name, cmd, header
     * and path keep the first occurrence, in catalog order.
     */
    fun signalRows(make: String, model: String, year: Int?): List<CatalogSignal>? {
        if (make.isBlank() || model.isBlank() || year == null || year < 1980) return null
        ensureLoaded()
        val sources = catalog.filter { v ->
            v.model.isNotBlank() &&
                matchKey(v.make) == matchKey(make) &&
                matchKey(v.model) == matchKey(model)
        }
        if (sources.isEmpty()) return null

        val out = LinkedHashMap<String, CatalogSignal>()
        for (v in sources) {
            for (s in v.signals) {
                if (!applies(s, year)) continue
                val cmd = s.cmd.uppercase()
                val header = s.header.trim().uppercase()
                val path = s.path.trim()
                val row = CatalogSignal(
                    id = s.id,
                    name = s.name,
                    cmd = cmd,
                    header = header,
                    path = path,
                )
                out.putIfAbsent("${s.name} $cmd $header $path", row)
            }
        }
        return out.values.toList()
    }

    /**
     * Several rows can share an id, so the ids are de-duplicated.
     */
    fun signals(make: String, model: String, year: Int?): List<String>? {
        val rows = signalRows(make, model, year) ?: return null
        return rows.map { it.id }.distinct()
    }

    /**
     * Empty while no catalog file has been found or parsed.
     */
    fun vehicles(): List<ObdbVehicle> {
        ensureLoaded()
        return catalog
    }
}
