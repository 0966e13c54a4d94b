/*
 * Builds the scan result screen from a loosely typed scan map and the session's store.
 * ReportContent pulls out codes, a PID snapshot, mode statuses and flags, and decides whether the
 * car is confirmed. It then collects titled text blocks, which are drawn in one scrolling column
 * in the order they were added. coversVehicle and lookupDtcDescription are the pure rules it
 * relies on for the vehicle test and for code descriptions.
 */
package app.advanced

import app.auth.screens.getMutedColor
import app.auth.screens.sectionHeader
import app.auth.screens.screenTitle
import app.session2.BayState
import app.session2.ScanSession
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.advanced.ResultBlock as Result
import net.mivalin.elmbridge.obd.Dtc
import net.mivalin.elmbridge.obd.Formula
import net.mivalin.elmbridge.obd.SensorBoard
import net.mivalin.elmbridge.obd.pidKey
import net.mivalin.elmbridge.obd.sensorName

/**
 * Display order of the sensor sections. "Other" must match the fallback category set in
 * ReportContent, or uncategorised PIDs would never be shown.
 */
internal val categories = listOf("engine", "fuel", "air", "temperature", "electrical", "distance", "Other")

@Composable
internal fun ReportContent(bay: ScanSession, state: BayState) {
    
    val store = bay.store
    // Null when state.scan is missing or not a map. Every value read from it below then falls to
    // an empty list, null or false.
    val scan = state.scan as? Map<*, *>

    // Statuses are compared by their text, so a mode matches any value whose toString is "ok" or
    // "unfinished".
    val modesRead = scan?.let { it["modes_read"] as? Map<*, *> }
    // The reply counts as cut short if the scan flags it or if any mode in modes_read is marked
    // "unfinished".
    val mfuFlag = scan != null &&
        (scan["reply_unfinished"] == true || 
         (modesRead?.values?.any { it?.toString() == "unfinished" } == true))

    
    val finordList = scan?.let { it["dtcs"] as? List<*> } ?: emptyList<Any>()
    // Entries that are not maps, or that lack a code or have a blank one, are dropped.
    val dtcStrings = finordList.mapNotNull { asDtc -> 
        val dm = asDtc as? Map<*, *> ?: return@mapNotNull null
        // A code that is not a string is turned into text. A number 420 gives "420", which fails
        // lookupDtcDescription's length check and is shown with the look-it-up line.
        dm.get("code")?.toString()
    }.filter { it.isNotBlank() }

    val rawPids = scan?.let { it["pid_snapshot"] as? List<*> } ?: emptyList<Any>()
    val answered = mutableListOf<AnsweredPid>()
    for (item in rawPids) {
        val m = item as? Map<*, *> ?: continue
        val s = m.entries.associate { (k, v) -> k.toString() to v }
        // Only PIDs that Formula.present accepts are listed. Keys are turned into strings first so
        // the lookups below work on any key type.
        if (Formula.present(s)) {
            answered += AnsweredPid(
                pid = s["pid"]?.toString() ?: "",
                value = s["value"],
                unit = s["unit"]?.toString() ?: "",
            )
        }
    }

    val make = store.make
    val year = store.year
    val model = store.model
    // Only a real Boolean counts. A string "true" casts to null and so reads as unverified.
    val checkDigitOk = scan?.get("vin_check_digit_valid") as? Boolean
    val modelSource = store.modelSource
    // A year that does not parse as a number never counts as known. Without a user or desk model
    // source, the VIN check digit must be exactly true; null counts as unverified.
    val know =
        make.isNotBlank() &&
            year.trim().toIntOrNull() != null &&
            if (modelSource == "user" || modelSource == "desk") true else checkDigitOk == true
    
    // The model is named only when it came from the user or desk, even if the car itself is known.
    val modelKnown = store.modelDecided && !model.isBlank() &&
                      (modelSource == "user" || modelSource == "desk")
    // Anything but a Boolean becomes null, which is the not-reported case.
    val milFlag = scan?.get("mil") as? Boolean

    // A missing modes_read is never clean. Modes 03, 07 and 0A must all be "ok", and nothing may
    // be unfinished.
    val fullyClean = !mfuFlag && modesRead != null && (listOf("03", "07", "0A").all { 
        // Example: "03" and "07" are ok but "0A" is missing, so the scan is not clean, because the
        // missing mode reads as null, not "ok".
        modesRead[it]?.toString() == "ok" 
    })

    // know only needs the year to parse, while coversVehicle also needs it to be at least 1. So a
    // year of "0", with the other conditions met, passes the first test and gets the second
    // message.
    val subject = when {
        !know -> "the car is not confirmed"
        !coversVehicle(make, year) -> "this result does not cover it"
        else -> {
            val parts = mutableListOf(make.trim(), year.trim())
            // Inserting at index 1 gives make, model, year, e.g. "Make Model 2012".
            if (modelKnown) parts.add(1, model.trim())
            parts.joinToString(" ")
        }
    }

    val results = mutableListOf<Result>()
    // Same test as the subject's else branch, so the detailed list only appears for a named car.
    if (know && coversVehicle(make, year)) {
        val milWire = when (milFlag) {
            true -> "Check-engine light is on."
            false -> "Check-engine light is off."
            null -> "Check-engine light is not reported."
        }
        // The summary always runs subject, light line, code lines, then the caveats, in that
        // order.
        val standing = mutableListOf(subject, milWire)

        for (code in dtcStrings) {
            val desc = lookupDtcDescription(code)
            val cleanCode = code.uppercase().trim()
            val specific = lookupDtcDescription(cleanCode)
            // Example: " p0420 " is shown as "P0420" plus its description when one exists.
            // lookupDtcDescription normalises its input the same way, so desc and specific come
            // from the same key.
            val named = if (specific != null) "$cleanCode $specific" else cleanCode

            standing += named
            // When there is no description, the bare code is shown with a prompt to look it up.
            if (desc == null) {
                standing += "check this code online"
            }
        }

        if (mfuFlag) {
            standing += "A multi-frame reply did not finish."
        }
        if (!fullyClean) {
            standing += "A blank is not a clean module."
        }
        standing += "ABS, airbag, and body were not read."
        // An empty title means the summary block is drawn without a section header.
        results += Result("", standing)

        // Answered PIDs grouped by sensor category, shown in the order of [categories].
        val lety = mutableMapOf<String, MutableList<String>>()
        for (item in answered) {
            val vRaw = item.value ?: continue
            // Whole floating values drop their decimals, so 2500.0 prints "2500" while 13.6 stays
            // "13.6". Other types print by toString.
            val vs = when (vRaw) {
                is Double -> if (vRaw % 1.0 == 0.0) vRaw.toLong().toString() else vRaw.toString()
                is Float -> if (vRaw % 1.0f == 0.0f) vRaw.toLong().toString() else vRaw.toString()
                else -> vRaw.toString()
            }.trim()
            // A value that prints as "null" is dropped, like a missing one.
            val t = if (vs.isEmpty() || vs == "null") "" else {
                val unitSym = item.unit
                // With value 2500.0 and unit "rpm" the text is "2500 rpm".
                if (unitSym.isBlank()) vs else "$vs $unitSym"
            }
            if (t.isEmpty()) continue
            var label = pidKey(item.pid)
            if (label.isEmpty()) continue
            // The key is read as hex for sensorName. If it does not parse, or sensorName gives
            // null, SensorBoard.shortNames is tried with the key text.
            val sname = pidKey(label).let { cleanHex ->
                if (cleanHex.isEmpty()) null 
                else {
                    val code = cleanHex.toIntOrNull(16)
                    code?.let { sensorName(it) } ?: SensorBoard.shortNames[cleanHex]
                }
            }

            var cat = "Other"
            // Only PIDs that resolve to a sensor name are categorised. The rest stay in "Other".
            val spid = if (sname != null) pidKey(label).toIntOrNull(16) else null
            spid?.let {
                // Example: 0x0C lands in engine and 0x15 in air through the 0x14..0x1B range. A
                // named 0x01, which is in no list, keeps "Other".
                cat = when (it) {
                    0x04, 0x0C, 0x0E, 0x11, 0x1F, 0x30, 0x43, 0x61, 0x62, 0x63, 0x64 -> "engine"
                    0x06, 0x07, 0x08, 0x09, 0x22, 0x23, 0x2E, 0x2F, 0x51, 0x52, 0x59, 0x5E -> "fuel"
                    0x0B, 0x10, 0x12, 0x13, 0x1D, 0x32, 0x33, 0x50, 0x66, 
                    in 0x14..0x1B, in 0x24..0x2B, in 0x34..0x3B, -> "air"
                    0x05, 0x0F, 0x3C, 0x3D, 0x3E, 0x3F, 0x46, 0x5C, 0x67, 0x68 -> "temperature"
                    0x1E, 0x42 -> "electrical"
                    0x21, 0x31, 0xA6 -> "distance"
                    else -> cat
                }
            }

            label = sname ?: label
            // Each line is the name, two spaces, then the text. Within each category, lines keep
            // snapshot order.
            lety.getOrPut(cat) { mutableListOf() }.add("$label  $t")
        }
        for (category in categories) {
            // Categories with no lines get no section.
            val l = lety.get(category)?.takeIf { it.isNotEmpty() } ?: continue
            results += Result(category, l)
        }
    } else {
        // An unconfirmed or uncovered car shows only the reason line, with no codes, readings or
        // caveats.
        results += Result("", listOf(subject))
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        screenTitle("Result")
        for (result in results) {
            if (result.title.isNotEmpty()) sectionHeader(result.title)
            for (line in result.lines) Text(line, color = getMutedColor())
        }
    }
}



/**
 * Example: " 2012 " trims to 2012 and passes. "0", "-1" and "2012a" fail, as does a make of only
 * spaces.
 */
internal fun coversVehicle(make: String, year: String): Boolean {
    val n = year.trim().toIntOrNull()
    // A year must parse and be at least 1, and the make must not be blank.
    return n != null && n >= 1 && make.isNotBlank()
}



internal fun lookupDtcDescription(code: String): String? {
    // The input is normalised here, so callers may pass any case or spacing: " p0420 " is looked
    // up as "P0420".
    val u = code.uppercase().trim()
    // Returns null unless the code has five characters, starts with P, C, B or U, and has 0 as its
    // second character.
    if (u.length != 5 || u[0] !in "PCBU" || u[1] !in "0123" || u[1] in "123") return null
    // The specific table comes first, and a usable entry is returned as is without calling
    // Dtc.describe.
    val spec = Dtc.specific[u]
    // Entries starting with "Generic " fall through to the general description.
    if (!spec.isNullOrBlank() && !spec.startsWith("Generic ")) return spec
    val def = Dtc.describe(u)
    // Fallback labels count as no description, so the caller adds its look-it-up line.
    return if (def == "Manufacturer-specific" || def == "Unparsed diagnostic code" ||
        def.startsWith("Generic ")
    ) null else def
}
