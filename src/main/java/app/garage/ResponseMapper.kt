/*
 * Turns decoded JSON maps from the garage API into model objects, selecting one fixed branch per
 * instance by the constructor's kind. Each branch casts its argument to the type it expects, then
 * reads fields through the ApiMapper helpers and fills missing or wrongly typed values with
 * defaults such as 0, empty text, null or false. Paged branches wrap their rows in Page with
 * PageMeta, and a few branches return an id, a text key or Unit instead of a model. No state is
 * kept between calls, so one instance can be reused for any number of inputs.
 */
package app.garage

import app.garage.ApiMapper.customer as toCustomer
import app.garage.ApiMapper.lastScan as toLastScan
import app.garage.ApiMapper.toInteger
import app.garage.ApiMapper.toLong
import app.garage.ApiMapper.toText
import app.garage.ApiMapper.toTextOrNull
import app.garage.ApiMapper.toVehicleSummary
import app.garage.ApiMapper.vehicle as toVehicle
import app.scan.FaultLine

/**
 * One function object whose behaviour is picked by [kind]: most kinds turn a decoded
 * JSON map into a model, the others are small callbacks and key selectors.
 */
internal class ResponseMapper(@JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * Most branches cast with a plain as, so a null or non-map argument throws ClassCastException
     * instead of yielding a default. Kinds 1 and 7 give the same customer result, and kinds 2, 4
     * and 5 give the same vehicle result.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        1 -> {
            val map = p1 as Map<*, *>
            val toCustomer = toCustomer(map)
            toCustomer
        }
        2 -> {
            val map = p1 as Map<*, *>
            val toVehicle = toVehicle(map)
            toVehicle
        }
        0 -> {
            val map = p1 as Map<*, *>
            // A missing or non-list makes value gives an empty result, and entries that are not
            // maps or whose name trims to empty are skipped; for example [{"name":" Ford
            // "},{"name":""},"x"] yields ["Ford"].
            val raw = map["makes"] as? List<*> ?: emptyList<Any?>()
            val makeNames = ArrayList<String>().apply {
                for (any in raw) {
                    val makeName = (any as? Map<*, *>)?.get("name")?.toString()?.trim()
                    if (makeName?.isNotEmpty() == true) this.add(makeName)
                }
            }
            makeNames
        }
        3 -> {
            val map = p1 as Map<*, *>
            val raw = map["models"] as? List<*> ?: emptyList<Any?>()
            val modelNames = ArrayList<String>().apply {
                for (any in raw) {
                    val modelName = (any as? Map<*, *>)?.get("name")?.toString()?.trim()
                    if (modelName?.isNotEmpty() == true) this.add(modelName)
                }
            }
            // Only a JSON boolean true counts, so the text "true" gives false here; a missing note
            // becomes empty text.
            val yearSpecific = map["year_specific"] == true
            val note = map["note"]?.toString() ?: ""
            CatalogModels(modelNames, yearSpecific, note)
        }
        4 -> {
            val map = p1 as Map<*, *>
            val toVehicle = toVehicle(map)
            toVehicle
        }
        5 -> {
            val map = p1 as Map<*, *>
            val toVehicle = toVehicle(map)
            toVehicle
        }
        6 -> {
            val map = p1 as Map<*, *>
            val raw = map["customers"] as? List<*> ?: emptyList<Any?>()
            // Capacity is preset to the raw list size because one row is added per entry.
            val rows = ArrayList<CustomerRow>(raw.size).apply {
                for (any in raw) {
                    // An entry that is not a map makes this cast throw, whereas kinds 9 and 10
                    // skip such entries.
                    val customer = any as Map<*, *>
                    val id = toLong(customer["id"]) ?: 0L
                    val name = toText(customer["name"])
                    val phone = toText(customer["phone"])
                    val vehicleCount = toInteger(customer["vehicle_count"]) ?: 0
                    val lastScan = toLastScan(customer["last_scan"])
                    val updatedAt = toText(customer["updated_at"])
                    val notes = toText(customer["notes"])
                    // Plates are trimmed and blank ones are dropped, so [" AB1 ", ""] becomes
                    // ["AB1"].
                    val plates = ((customer["plates"] as? List<*>) ?: emptyList<Any?>()).map { toText(it).trim() }.filter { it.isNotEmpty() }
                    // Non-map entries are dropped, and because a missing id defaults to 0, the
                    // filter below removes vehicles whose id is missing, zero or negative.
                    val vehicles = ((customer["vehicles"] as? List<*>) ?: emptyList<Any?>()).filterIsInstance<Map<*, *>>().map { v ->
                        PlateInfo(
                            id = toLong(v["id"]) ?: 0L,
                            label = toText(v["label"]),
                            plate = toText(v["plate"]),
                            make = toText(v["make"]),
                            model = toText(v["model"])
                        )
                    }.filter { pi -> pi.id > 0L }
                    this.add(CustomerRow(
                        id = id,
                        name = name,
                        phone = phone,
                        vehicleCount = vehicleCount,
                        lastScan = lastScan,
                        updatedAt = updatedAt,
                        notes = notes,
                        plates = plates,
                        vehicles = vehicles
                    ))
                }
            }
            // A missing meta map gives page 1, 25 per page, a total equal to the rows parsed, and
            // has_more false; with no meta and 3 customers this gives PageMeta(1, 25, 3, false).
            val meta = map["meta"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
            val pageNumber = toInteger(meta["page"]) ?: 1
            val perPage = toInteger(meta["per_page"]) ?: 25
            val total = toInteger(meta["total"]) ?: rows.size
            val hasMore = meta["has_more"] == true
            val page = Page(rows, PageMeta(pageNumber, perPage, total, hasMore))
            page
        }
        7 -> {
            val map = p1 as Map<*, *>
            val toCustomer = toCustomer(map)
            toCustomer
        }
        8 -> {
            val map = p1 as Map<*, *>
            // A missing scan object turns into an empty map, so the result then carries id 0,
            // vehicle id 0, empty time text, mil false and fault count 0 rather than failing.
            val scan = map["scan"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
            val id = toLong(scan["id"]) ?: 0L
            val vehicleId = toLong(scan["vehicle_id"]) ?: 0L
            val at = toText(scan["at"])
            val mil = scan["mil"] == true
            val faultCount = toInteger(scan["fault_count"]) ?: 0
            // An absent vehicle object is passed on as an empty map, so the summary is built from
            // defaults.
            val vehicleSummary = toVehicleSummary(map["vehicle"] as? Map<*, *> ?: emptyMap<Any?, Any?>())
            val vinUnverified = map["vin_unverified"] == true
            SavedScan(
                id = id,
                vehicleId = vehicleId,
                at = at,
                mil = mil,
                faultCount = faultCount,
                vehicle = vehicleSummary,
                vinUnverified = vinUnverified
            )
        }
        9 -> {
            val map = p1 as Map<*, *>
            val raw = map["scans"] as? List<*> ?: emptyList<Any?>()
            val scans = ArrayList<ScanSummary>()
            for (any in raw) {
                // Entries that are not maps are skipped without adding a row.
                val r = any as? Map<*, *> ?: continue
                val id = toLong(r["id"]) ?: 0L
                val at = toText(r["at"])
                val mil = r["mil"] == true
                val faultCount = toInteger(r["fault_count"]) ?: 0
                val topSeverity = toTextOrNull(r["top_severity"])
                val asMap = r["mechanic"] as? Map<*, *>
                val mechanic = if (asMap != null) {
                    // The id may arrive as a number or as numeric text.
                    val objectAsLong = when (val rawId = asMap["id"]) {
                        is Number -> rawId.toLong()
                        is String -> rawId.toLongOrNull()
                        else -> null
                    }
                    // A mechanic is kept only when its id parses; {"id":"42"} gives a mechanic
                    // with empty name and id 42, while {"id":"x"} or a missing id leaves the
                    // mechanic null.
                    if (objectAsLong != null) {
                        val mechanicName = asMap["name"]?.toString() ?: ""
                        Mechanic(mechanicName, objectAsLong)
                    } else null
                } else null
                scans.add(ScanSummary(id = id, at = at, mil = mil, faultCount = faultCount, topSeverity = topSeverity, mechanic = mechanic))
            }
            val meta = map["meta"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
            val pageNumber = toInteger(meta["page"]) ?: 1
            val perPage = toInteger(meta["per_page"]) ?: 25
            val total = toInteger(meta["total"]) ?: scans.size
            val hasMore = meta["has_more"] == true
            Page(scans, PageMeta(pageNumber, perPage, total, hasMore))
        }
        10 -> {
            val map = p1 as Map<*, *>
            val raw = map["vehicles"] as? List<*> ?: emptyList<Any?>()
            val vehicles = ArrayList<BayVehicle>()
            for (any in raw) {
                val item = any as? Map<*, *> ?: continue
                val asMap = item["customer"] as? Map<*, *>
                val asMap1 = item["last_scan"] as? Map<*, *>
                val id = toLong(item["id"]) ?: 0L
                // An empty VIN is turned into null, so callers see either a non-empty VIN or none.
                val vin = toTextOrNull(item["vin"])?.let { it.takeIf { s -> s.isNotEmpty() } }
                val plate = toText(item["plate"])
                val nickname = toText(item["nickname"])
                val make = toText(item["make"])
                val model = toText(item["model"])
                // The customer and last-scan parts stay null when those fields are missing or are
                // not maps.
                val bayCustomer = asMap?.let { m ->
                    BayCustomer(
                        name = toText(m["name"]),
                        id = toLong(m["id"]) ?: 0L
                    )
                }
                val bayLastScan = asMap1?.let { m ->
                    BayLastScan(
                        id = toLong(m["id"]) ?: 0L,
                        at = toText(m["at"]),
                        mil = m["mil"] == true,
                        faultCount = toInteger(m["fault_count"]) ?: 0,
                        topSeverity = toTextOrNull(m["top_severity"])
                    )
                }
                vehicles.add(BayVehicle(
                    id = id,
                    vin = vin,
                    plate = plate,
                    nickname = nickname,
                    make = make,
                    model = model,
                    customer = bayCustomer,
                    lastScan = bayLastScan
                ))
            }
            vehicles
        }
        11 -> {
            val map = p1 as Map<*, *>
            val id = toLong(map["id"]) ?: 0L
            val vehicleId = toLong(map["vehicle_id"]) ?: 0L
            val at = toText(map["at"])
            val mil = map["mil"] == true
            val faultCount = toInteger(map["fault_count"]) ?: 0
            val topSeverity = toTextOrNull(map["top_severity"])
            // Fault entries that are not maps are dropped; missing code, status, severity or text
            // parts become empty text, including both languages when the text map is absent.
            val faults = (map["faults"] as? List<*> ?: emptyList<Any?>()).mapNotNull { f ->
                val item = f as? Map<*, *> ?: return@mapNotNull null
                val asMap = item["text"] as? Map<*, *>
                FaultLine(
                    code = item["code"]?.toString() ?: "",
                    status = item["status"]?.toString() ?: "",
                    severity = item["severity"]?.toString() ?: "",
                    text = LocalizedText(
                        en = asMap?.get("en")?.toString() ?: "",
                        ar = asMap?.get("ar")?.toString() ?: ""
                    )
                )
            }
            // Readiness stays null when the field is absent, and each value is turned into text,
            // with JSON nulls becoming empty text.
            val readinessMap = map["readiness"] as? Map<*, *>
            val readiness = readinessMap?.let { ri ->
                ri.entries.associate { e -> e.key.toString() to (e.value?.toString() ?: "") }
            }
            // Mileage may arrive as a number or as numeric text; values outside the Int range are dropped.
            val objectAsInt = when (val rawMileage = map["mileage_km"]) {
                is Number -> rawMileage.toLong()
                is String -> rawMileage.toLongOrNull()
                else -> null
            }?.let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else null }
            val vehicleSummary = toVehicleSummary(map["vehicle"] as? Map<*, *> ?: emptyMap<Any?, Any?>())
            val mechanicMap = map["mechanic"] as? Map<*, *>
            // The mechanic follows the same rule as in the scan list: it is built only when the id
            // is a number or numeric text.
            val mechanic = if (mechanicMap != null) {
                val mechanicId = when (val rawId = mechanicMap["id"]) {
                    is Number -> rawId.toLong()
                    is String -> rawId.toLongOrNull()
                    else -> null
                }
                if (mechanicId != null) {
                    val mechanicName = mechanicMap["name"]?.toString() ?: ""
                    Mechanic(mechanicName, mechanicId)
                } else null
            } else null
            // Mileage is null when it is absent, non-numeric or outside the Int range; a
            // fractional number is cut by toLong, so 12345.7 becomes 12345.
            VehicleReport(
                id = id,
                vehicleId = vehicleId,
                at = at,
                mil = mil,
                faultCount = faultCount,
                topSeverity = topSeverity,
                faults = faults,
                readiness = readiness,
                mileageKm = objectAsInt,
                vehicle = vehicleSummary,
                mechanic = mechanic
            )
        }
        12 -> {
            val root = p1 as Map<*, *>
            // The photo id must be a JSON number: a missing or non-numeric value makes this cast
            // throw, and a fractional value is truncated.
            val photoId = (root["photo_id"] as Number).toLong()
            photoId
        }
        14 -> run {
            val map = p1 as Map<*, *>
            // A missing pid still produces a key, because toString on null gives the text "null".
            val pid = map["pid"].toString()
            pid
        }
        15 -> run {
            val map = p1 as Map<*, *>
            val pid = map["pid"]
            val state = map["state"]
            // The key joins the two parts with no separator, so pid 7 with state "done" gives
            // "7done".
            val key = ("" + pid) + state
            key
        }
        // Kinds 16 and 19 only check the argument's type and return Unit; an argument of another
        // type throws.
        16 -> run { p1 as String; Unit }
        19 -> run { p1 as Long; Unit }
        // Kinds 20 and 21 select a customer row's id, and any kind not listed falls to the last
        // branch, which casts its argument to ScanSummary and returns that id.
        20 -> run { val customerRow = p1 as CustomerRow; customerRow.id }
        21 -> run { val customerRow = p1 as CustomerRow; customerRow.id }
        else -> run { val scanSummary = p1 as ScanSummary; scanSummary.id }
    }

}
