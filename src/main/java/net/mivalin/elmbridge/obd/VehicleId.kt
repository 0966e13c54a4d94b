package net.mivalin.elmbridge.obd

import java.util.Locale
import net.mivalin.elmbridge.json.Json

// ---- VIN --------------------------------------------------------------------

/** Parse the WMI table JSON (`{"prefixes": {"<WMI>": "<make>"}}`) into an
 *  upper-cased prefix -> make map, skipping blank keys and values. */
fun wmiPrefixes(json: String): Map<String, String> {
    val root = Json.parse(json) as? Map<*, *> ?: return emptyMap()
    val table = root["prefixes"] as? Map<*, *> ?: return emptyMap()
    val prefixes = LinkedHashMap<String, String>()
    for ((key, value) in table) {
        val make = value?.toString()?.trim() ?: ""
        val prefix = key?.toString()?.trim()?.uppercase(Locale.ROOT) ?: ""
        // Blank entries are dropped; keys equal after upper-casing keep the last value.
        if (prefix.isNotEmpty() && make.isNotEmpty()) {
            prefixes[prefix] = make
        }
    }
    return prefixes
}

fun wmiManufacturer(vin: String, prefixes: Map<String, String>): String? {
    val prefix = vin.uppercase(Locale.ROOT).take(3)
    // A VIN shorter than 3 characters has no manufacturer prefix to look up.
    if (prefix.length < 3) return null
    val value = prefixes[prefix]?.trim()
    return if (value.isNullOrEmpty()) null else value
}

fun decodeVehicle(raw: String?, prefixes: Map<String, String>, todayYear: Int): DecodedVehicle? {
    val n = normalizeVin(raw) ?: return null
    val make = wmiManufacturer(n.vin, prefixes) ?: ""
    // The tenth VIN character encodes the model year.
    val year = modelYearFor(n.vin[9], todayYear)
    // Only a check digit known to be wrong invalidates; a null result still counts as valid.
    val valid = make.isNotEmpty() && year != null && n.checkDigitValid != false
    return DecodedVehicle(vin = n.vin, make = make, year = year, standard = valid,
        checkDigitValid = n.checkDigitValid)
}

// ---- adapter-name detection ------------------------------------------------

private val ADAPTER_WORDS =
    listOf("OBD", "ELM", "VLINK", "VGATE", "VEEPEAK", "OBDLINK", "KIWI",
        "ICAR", "KONNWEI", "BLUEDRIVER", "CARISTA", "PLX", "UNI-CAR")

/** Is this Bluetooth device name the OBD adapter itself (a bare MAC address
 *  or a name with a known adapter word) rather than a name that could carry
 *  a `"<model> <year>"` hint? */
fun isAdapterName(name: String): Boolean {
    val trimmed = name.trim()
    if (trimmed.isEmpty()) return true // nothing identifies a phone here
    // Matches a bare MAC address such as 00:1a:2B:33:44:55 in any letter case.
    if (Regex("(?i)[0-9A-F]{2}(:[0-9A-F]{2}){5}").matches(trimmed)) return true
    val u = trimmed.uppercase(Locale.ROOT)
    return ADAPTER_WORDS.any { u.contains(it) }
}

// ---- phone model-name hint -------------------------------------------------

/** Words a model-name hint string can contain that are Bluetooth profile or
 *  generic device-class words rather than a model name. */
private val HINT_NOISE = setOf(
    "MY", "THE", "CAR", "AUTO", "BT", "BLE", "AND",
    "AUDIO", "MEDIA", "MUSIC", "PHONE", "HEADSET", "SPEAKER", "BUDS",
    "AIRPODS", "STEREO", "HANDS", "FREE",
    "HF", "HFP", "CARPLAY", "ANDROID",
    "DEVICE", "UNIT", "HEAD", "RADIO", "BTS",
)

private fun oneHint(name: String, carYear: Int, carMake: String): PhoneMatch? {
    val u = name.uppercase(Locale.ROOT)
    // Tokenise on anything that isn't a letter or digit.
    val tokens = u.split(Regex("[^A-Z0-9]+")).filter { it.isNotEmpty() }
    // The year must be a whole token: "Civic 2019" matches, but "Civic2019" is one token and does
    // not.
    if (tokens.contains(carYear.toString())) {
        val makeWords = carMake.trim().uppercase(Locale.ROOT)
        val model = tokens.filter { t ->
            t != carYear.toString() && t.any { it.isLetter() } && t.length >= 2
                && t !in HINT_NOISE && t != makeWords
        }
        if (model.isNotEmpty()) {
            return PhoneMatch(
                model.joinToString(" ") { word ->
                    word.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase() }
                },
                name.trim(),
            )
        }
    }
    return null
}

/** Look through the Bluetooth device names for a hint containing the car's
 *  [year] and return the model found, or null. Only trust a hint seen
 *  consistently (one distinct model across all the names offered):
 *  disagreement means we don't know which is "the phone" and must not
 *  guess. */
fun phoneModel(names: List<String>, year: Int?, make: String): PhoneMatch? {
    if (year == null) return null
    val matches = names
        .map(String::trim)
        .filter { it.isNotEmpty() && !isAdapterName(it) }
        .mapNotNull { oneHint(it, year, make) }
    // Names are compared case-insensitively, so no matches and conflicting models both give null;
    // first() cannot fail once the count is one.
    return if (matches.map { it.model.uppercase(Locale.ROOT) }.distinct().count() == 1) {
        matches.first()
    } else {
        null
    }
}

/** Does a scan come from the adapter with a VIN that doesn't start with the
 *  `1G1ELMBR` prefix? */
fun presentableScan(scan: Map<String, Any?>?): Boolean {
    if (scan == null) return false
    if (scan["source"]?.toString() != "adapter") return false
    val vin = scan["vin"]?.toString()?.uppercase(Locale.ROOT) ?: ""
    return !vin.startsWith("1G1ELMBR")
}

// ---- PID support bitmap -----------------------------------------------------

/** Decode the "PIDs supported" bitmaps of a Mode 01 reply into the set of
 *  supported PIDs. [hex] is the bare hex, 4 bytes per bitmap; decoding moves
 *  on to the next bitmap only while the previous one says more follow. */
fun supportedFromHex(hex: String): Set<Int> {
    val h = hex.uppercase(Locale.ROOT).replace(Regex("[^0-9A-F]"), "")
    // Fewer than 8 hex digits cannot hold one 4-byte bitmap, and an odd count cannot form whole
    // bytes.
    if (h.length < 8 || h.length % 2 != 0) return emptySet()
    val data: ByteArray = try {
        h.hexToBytes()
    } catch (_: Exception) {
        return emptySet()
    }
    val supported = mutableSetOf<Int>()
    var base = 0 // PID number preceding this bitmap's first PID (0, 0x20, 0x40, …)
    var i = 0
    // Trailing bytes short of a full 4-byte bitmap are ignored.
    while (i + 4 <= data.size) {
        // At most eight bitmaps are read: base runs 0, 0x20, … 0xE0, and the step after 0xE0 makes
        // it 0x100, which stops the loop.
        if (base > 0xE0) break
        val (pids, more) = bitsFromBitmap(base, data.copyOfRange(i, i + 4))
        supported.addAll(pids)
        if (!more) break
        base += 0x20
        i += 4
    }
    return supported
}

// ---- VIN lookup -------------------------------------------------------------

/** Model name for [vin] from the VIN lookup tables, or null. */
fun vdsModel(vin: String): String? = VinTables.modelFor(vin)

/** Decode [vin] into manufacturer/year/model segments, each empty when
 *  unknown. Reuses [decodeVehicle] for make/year so both stay consistent. */
fun vinFields(vin: String, prefixes: Map<String, String>, todayYear: Int): VinFields? {
    val decoded = decodeVehicle(vin, prefixes, todayYear) ?: return null
    val manufacturer = decoded.make
    // A null, zero or negative year becomes an empty string.
    val year = decoded.year?.takeIf { it > 0 }?.toString() ?: ""
    val model = vdsModel(decoded.vin) ?: ""
    return VinFields(manufacturer, year, model)
}
