/*
 * Turns raw scan payload maps into app models: fault lines with severity and English/Arabic text,
 * monitor readiness counts, vehicle records, and a JSON body carrying mileage. buildDtcEntries
 * makes two passes over the same raw list, first grouping statuses per code, then emitting and
 * sorting fault lines, with describeEnAr and isKnownMisfire as helpers. The other functions are
 * independent and share no state.
 */
package app.scan2

import app.scan.FaultLine
import app.scan.ScanCar
import net.mivalin.elmbridge.json.Json
import net.mivalin.elmbridge.obd.Dtc

object DtcUtils {

    /**
     * Uppercases, then strips spaces, hyphens and dots, so "p03-00" becomes "P0300".
     */
    fun normalizeCode(s: String): String =
        s.uppercase().filter { it != ' ' && it != '-' && it != '.' }

    fun extractDtcMaps(data: Map<String, Any?>): List<Map<*, *>> {
        // A missing or non-list "dtcs" value yields an empty list, and non-map elements are
        // dropped.
        val list = data["dtcs"] as? List<*> ?: return emptyList()
        return list.filterIsInstance<Map<*, *>>()
    }

    fun buildDtcEntries(raw: List<Map<String, Any?>>, offline: Boolean): List<FaultLine> {
        // The first pass keeps every status per code, duplicates included, because severity
        // depends on all statuses of a code, not just the current row.
        val codeToStatusSetMap = mutableMapOf<String, MutableList<String>>()
        for (m in raw) {
            val code = m["code"]?.toString()?.uppercase()?.trim() ?: ""
            if (code.isEmpty()) continue
            codeToStatusSetMap.getOrPut(code) { mutableListOf() }
                .add((m["status"]?.toString() ?: "").lowercase())
        }

        // Dedupe on the code and status pair, so P0301 reported as both "pending" and "confirmed"
        // gives two lines, but a repeated pair gives one.
        val sc = mutableSetOf<Pair<String, String>>()
        val out = mutableListOf<FaultLine>()
        for (m in raw) {
            val code = m["code"]?.toString()?.uppercase()?.trim() ?: ""
            if (code.isEmpty()) continue
            val status = (m["status"]?.toString() ?: "").lowercase()
            if (sc.add(Pair(code, status))) {
                // True only when the code was seen and every reported status is "pending"
                val allPending = codeToStatusSetMap[code]?.let { list ->
                    list.isNotEmpty() && list.all { it == "pending" }
                } ?: false
                val (en, ar) = describeEnAr(code)
                // Branch order decides the result: online and only pending gives info; offline
                // misfire gives fix_now even if pending; offline pending or any online code gives
                // monitor; otherwise soon.
                val sev = when {
                    !offline && allPending -> "info"
                    offline && isKnownMisfire(code) -> "fix_now"
                    allPending || !offline -> "monitor"
                    else -> "soon"
                }
                out.add(FaultLine(code, status, sev, en, ar))
            }
        }

        // Unknown severities rank 9, after info, and ties sort by code, then status.
        val sevOrder = mapOf("fix_now" to 0, "soon" to 1, "monitor" to 2, "info" to 3)
        val ord = compareBy<FaultLine>(
            { sevOrder[it.severity] ?: 9 },
            { it.code },
            { it.status },
        )
        return out.sortedWith(ord)
    }

    private fun describeEnAr(code: String): Pair<String, String> {
        // For P0300 to P030F, the last two characters are read as hex, so P0300 gives 0 (random)
        // and P030A gives cylinder 10.
        if (code.matches(Regex("^P030[0-9A-F]$"))) {
            val cyl = code.drop(3).toInt(16)
            return when (cyl) {
                0 -> Pair("Random misfire", "اختلال عشوائي")
                else -> Pair("Cylinder $cyl misfire", "اختلال في الأسطوانة $cyl")
            }
        }
        // For five-character codes with a system letter and a second character of 0 to 3, English
        // comes from Dtc.describe, while Arabic is a category picked by the letter and, for P
        // codes, the third character.
        if (code.length == 5 && code[0] in "PCBU" && code[1] in "0123") {
            val en = Dtc.describe(code)
            val ar = when (code[0]) {
                'P' -> when (code[2]) {
                    '0', '1' -> "عطل عام في قياس الوقود والهواء"
                    '2' -> "عطل عام في دائرة البخاخ"
                    '3' -> "عطل عام في الإشعال أو الاختلال"
                    '4' -> "عطل عام في التحكم بالانبعاثات"
                    '5' -> "عطل عام في السرعة أو التباطؤ أو المدخلات المساعدة"
                    '6' -> "عطل عام في وحدة التحكم أو دائرة الخرج"
                    '7', '8' -> "عطل عام في ناقل الحركة"
                    '9' -> "عطل عام في ناقل الحركة أو التحكم الهجين"
                    'A' -> "عطل عام في الدفع الهجين"
                    'B', 'C' -> "عطل عام في الهجين أو البطارية"
                    else -> "عطل عام في مجموعة الدفع"
                }
                'B' -> "عطل عام في أنظمة الجسم"
                'C' -> "عطل عام في الهيكل"
                'U' -> "عطل عام في شبكة الاتصال"
                else -> "عطل عام في مجموعة الدفع"
            }
            // A second character of 1, 2 or 3 replaces the category with a manufacturer-specific
            // label.
            val ar2 = if (code[1] in "123") "عطل خاص بالشركة المصنعة" else ar
            return Pair(en, ar2)
        }
        return Pair("Unparsed diagnostic code", "رمز تشخيص غير مقروء")
    }

    private fun isKnownMisfire(code: String) = code.matches(Regex("^P030[0-9A-F]$"))

    fun countReadyMonitors(monitors: Any?): Pair<Int, Int> {
        // Returns ready to applicable, giving 0 to 0 on malformed input; only entries whose
        // supported and ready values are exactly true count.
        val m = monitors as? Map<*, *> ?: return 0 to 0
        val list = m["monitors"] as? List<*> ?: return 0 to 0
        var ready = 0; var applicable = 0
        for (x in list) {
            val mon = x as? Map<*, *> ?: continue
            val supported = mon["supported"] == true
            if (supported) {
                applicable++
                if (mon["ready"] == true) ready++
            }
        }
        return ready to applicable
    }

    fun parseVehicle(m: Map<String, Any?>): ScanCar? {
        // A record without a numeric id yields null, while other text fields default to empty.
        val id = (m["id"] as? Number)?.toLong() ?: return null
        val owner = when (val c = m["customer"]) {
            is Map<*, *> -> c["name"]?.toString() ?: ""
            is String -> c
            else -> ""
        }
        // The VIN stays null when it is absent, blank, or the literal text "null".
        val vin = m["vin"]?.toString()?.takeIf { !it.isBlank() && it != "null" }
        return ScanCar(
            id = id,
            vin = vin,
            plate = m["plate"]?.toString() ?: "",
            nickname = m["nickname"]?.toString() ?: "",
            make = m["make"]?.toString() ?: "",
            model = m["model"]?.toString() ?: "",
            customerName = owner,
        )
    }

    fun encodeWithMileage(
        mileage: String,
        raw: Map<String, Any?>
    ): String {
        val out = mutableMapOf<String, Any?>().apply {
            for ((k, v) in raw) {
                val kl = k.lowercase()
                // Vehicle and job id keys are dropped whatever their case, and all other keys are
                // copied as is.
                if (kl == "vehicle_id" || kl == "vehicleid" ||
                    kl == "job_id" || kl == "jobid") continue
                this[k] = v
            }
        }
        // Typed mileage wins over the scan's odometer_km, so " 1200 " overrides 1180, while blank
        // input falls back to the scan value, and a negative value leaves mileage_km unset.
        val entered = mileage.trim().toIntOrNull()
        val fromScan = (raw["odometer_km"] as? Number)?.toInt()
        val km = entered ?: fromScan
        if (km != null && km >= 0) out["mileage_km"] = km
        return Json.encode(out)
    }
}
