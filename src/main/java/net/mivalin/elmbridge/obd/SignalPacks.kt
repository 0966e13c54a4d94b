/*
 * SignalPacks turns JSON text into catalogue rows (PackEntry) and full vehicle packs (SignalPack),
 * then chooses catalogue rows for a vehicle. Both manifest and parse skip malformed items instead
 * of failing the whole document, and missing string fields become empty text through str. pick
 * compares make and model only after norm, so "land-rover" and "Land Rover" match, and it uses
 * fitsYear as a hard filter. The object holds no state between calls.
 */
package net.mivalin.elmbridge.obd

import net.mivalin.elmbridge.json.Json

/**
 * Parses the pack catalogue manifest and per-vehicle signal packs, and picks
 * the packs that fit a given make/model/year.
 */
object SignalPacks {
    const val SIGNAL_PACK_VERSION = 1

    /**
     * A null value becomes an empty string rather than the text "null", so absent keys give empty
     * fields.
     */
    private fun str(value: Any?): String = value?.toString() ?: ""

    /**
     * Non-numeric values, such as a quoted year, give null, and fractional numbers are truncated
     * by toInt.
     */
    private fun anInt(value: Any?): Int? = (value as? Number)?.toInt()

    /** Year-range rule (open bound = unbounded). */
    private fun fitsYear(entry: PackEntry, year: Int?): Boolean {
        // An unknown year accepts every entry; with bounds 2010 to 2014, the year 2014 fits and
        // 2015 fails.
        if (year == null) return true
        if (entry.yearFrom != null && year < entry.yearFrom) return false
        if (entry.yearTo != null && year > entry.yearTo) return false
        return true
    }

    /** Read a manifest → its `packs[]` entries. */
    fun manifest(text: String): List<PackEntry> {
        // A non-object root or a missing or non-list packs field gives an empty catalogue instead
        // of an error.
        val root = Json.parse(text) as? Map<*, *> ?: return emptyList()
        val packs = root["packs"] as? List<*> ?: return emptyList()
        return packs.mapNotNull { item ->
            val row = item as? Map<*, *> ?: return@mapNotNull null
            PackEntry(
                slug = str(row["slug"]),
                file = str(row["file"]),
                make = str(row["make"]),
                model = str(row["model"]),
                yearFrom = anInt(row["year_from"]),
                yearTo = anInt(row["year_to"]),
                signals = anInt(row["signals"]) ?: 0,
                bytes = anInt(row["bytes"]) ?: 0,
            )
        }
    }

    /** Trim, uppercase, fold '-' and '_' to spaces, and collapse whitespace. */
    fun norm(value: String): String =
        value.trim().uppercase()
            .replace('-', ' ').replace('_', ' ')
            .replace(Regex("\\s+"), " ")

    /**
     * Decode one per-vehicle pack file.
     *
     * Returns null when the text is not an object, has no `commands` list, or
     * yields no usable commands.
     */
    fun parse(text: String): SignalPack? {
        val root = Json.parse(text) as? Map<*, *> ?: return null
        val rawCommands = root["commands"] as? List<*> ?: return null
        val commands = rawCommands.mapNotNull { rc ->
            val def = rc as? Map<*, *> ?: return@mapNotNull null
            val cmd = def["cmd"] as? Map<*, *> ?: return@mapNotNull null
            // Only the first key of cmd is used as the mode. Its value is looked up under the
            // uppercased key, then the lowercase form, and a key matching neither drops the
            // command.
            val pid = cmd.keys.firstOrNull()?.toString() ?: return@mapNotNull null
            val payload = cmd[pid.uppercase()]?.toString()
                ?: cmd[pid.uppercase().lowercase()]?.toString()
                ?: return@mapNotNull null
            val rawSignals = def["signals"] as? List<*>
            val signals = rawSignals.orEmpty().mapNotNull { rs ->
                val s = rs as? Map<*, *> ?: return@mapNotNull null
                // Keys and values are turned into strings, so numeric JSON entries compare as
                // text.
                val mapTable = (s["map"] as? Map<*, *>)?.entries?.associate {
                    it.key.toString() to it.value.toString()
                } ?: emptyMap()
                // A signal without a numeric len is skipped, bix defaults to 0, and only a literal
                // boolean true makes it signed.
                val format = SignalFormat(
                    len = anInt(s["len"]) ?: return@mapNotNull null,
                    bix = anInt(s["bix"]) ?: 0,
                    mul = (s["mul"] as? Number)?.toDouble(),
                    div = (s["div"] as? Number)?.toDouble(),
                    add = (s["add"] as? Number)?.toDouble(),
                    signed = (s["sign"] == true),
                    unit = str(s["unit"]),
                    map = mapTable,
                )
                SignalDef(
                    id = str(s["id"]),
                    name = str(s["name"]),
                    path = str(s["path"]),
                    format = format,
                )
            }
            // A command whose signals were all rejected is dropped, so every kept command carries
            // at least one signal.
            if (signals.isEmpty()) return@mapNotNull null
            // Mode and payload are uppercased so that later hex comparisons see a single case.
            SignalCommand(
                header = str(def["hdr"]),
                replyHeader = str(def["rax"]),
                mode = pid.uppercase(),
                payload = payload.uppercase(),
                freq = anInt(def["freq"]) ?: 0,
                signals = signals,
            )
        }
        // A pack with no usable commands returns null, the same as unparseable text.
        if (commands.isEmpty()) return null
        return SignalPack(
            slug = str(root["slug"]),
            make = str(root["make"]),
            model = str(root["model"]),
            yearFrom = anInt(root["year_from"]),
            yearTo = anInt(root["year_to"]),
            ecu = str(root["ecu"]),
            license = str(root["license"]),
            source = str(root["source"]),
            commands = commands,
        )
    }

    /**
     * Pick the packs for make/model/year: year-fit is a hard gate; a
     * specific-model match beats the blank-model fallback; `[]` means nothing fits.
     */
    fun pick(entries: List<PackEntry>, make: String, model: String, year: Int?): List<PackEntry> {
        val nMake = norm(make)
        val nModel = norm(model)
        // A blank make returns nothing rather than matching entries whose make is also blank.
        if (nMake.isEmpty()) return emptyList()

        // Take Ford Focus 2010 to 2014 and Ford with a blank model. For "ford", "focus", 2012 the
        // Focus entry wins; for "fiesta" the blank-model entry is the fallback.
        val candidates = entries.filter { norm(it.make) == nMake && fitsYear(it, year) }
        val specific = if (nModel.isEmpty()) emptyList()
        else candidates.filter { norm(it.model) == nModel }
        // Entries for other named models are never returned, even when no specific match exists.
        return specific.ifEmpty { candidates.filter { it.model.isBlank() } }
    }
}
