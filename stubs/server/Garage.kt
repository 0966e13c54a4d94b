/*
 * Stand-in for the workshop's server (it can't be had here): customers, vehicles, the catalog,
 * VIN decoding, scans, photos and the bay, as the app API serves them under /api/app/.
 */
package stubs.server

import java.time.Instant
import java.time.Year
import java.time.ZoneId
import java.util.Base64

internal class Customer(val id: Long, var name: String, var phone: String, var email: String, var notes: String, val createdAt: Instant) {
    var updatedAt: Instant = createdAt
    var consent: Boolean? = null
}

internal class Vehicle(val id: Long, val customerId: Long) {
    var vin: String? = null
    var plate = ""
    var plateNumber = ""
    var plateLetters = ""
    var nickname = ""
    var make = ""
    var model = ""
    var modelYear: Int? = null
    var colour = ""
    var mileageKm: Int? = null

    fun label(): String = nickname.ifBlank { listOf(make, model).filter { it.isNotBlank() }.joinToString(" ") }
        .ifBlank { plate }.ifBlank { vin.orEmpty() }
}

internal class Scan(
    val id: Long, val vehicleId: Long, val at: Instant, val mil: Boolean, val faults: List<Map<String, Any?>>,
    val readiness: Map<String, String>?, val mileageKm: Int?, val mechanicId: Long, val vinUnverified: Boolean,
) {
    val photos = ArrayList<ByteArray>()
    val topSeverity: String? = SEVERITIES.firstOrNull { s -> faults.any { it["severity"] == s } }

    companion object {
        val SEVERITIES = listOf("fix_now", "soon", "monitor", "info")
    }
}

internal class Garage(private val server: WorkshopServer) {
    val customers = ArrayList<Customer>()
    val vehicles = ArrayList<Vehicle>()
    private val scans = ArrayList<Scan>()
    private val scansByKey = HashMap<String, Pair<Long, Map<String, Any?>>>()
    private var nextPhoto = 1L
    private val colours = server.seed["colours"] as List<*>

    @Suppress("UNCHECKED_CAST")
    val catalog: Map<String, List<Map<String, Any?>>> = server.seed.map("catalog").mapValues { (_, v) ->
        (v as List<*>).map { it as Map<String, Any?> }
    }

    init {
        val start = Instant.now()
        for (c in server.seed.list("customers")) {
            customers += Customer(c.long("id"), c.str("name"), c.str("phone"), c.str("email"), c.str("notes"), start)
        }
        for (v in server.seed.list("vehicles")) {
            vehicles += Vehicle(v.long("id"), v.long("customer_id")).apply {
                vin = v["vin"]?.toString(); plate = v.str("plate"); plateNumber = v.str("plate_number")
                plateLetters = v.str("plate_letters"); nickname = v.str("nickname"); make = v.str("make")
                model = v.str("model"); modelYear = v.int("model_year"); colour = v.str("colour"); mileageKm = v.int("mileage_km")
            }
        }
    }

    fun routes() {
        val app = server.accounts
        server.route("GET", "/api/app/customers") { c, _ -> app.require(c); Reply(200, customerPage(c)) }
        server.route("POST", "/api/app/customers") { c, _ -> app.require(c); Reply(201, customerJson(saveCustomer(c, null))) }
        server.route("GET", "/api/app/customers/{id}") { c, g -> app.require(c); Reply(200, customerJson(customer(g[0]))) }
        server.route("PATCH", "/api/app/customers/{id}") { c, g -> app.require(c); Reply(200, customerJson(saveCustomer(c, customer(g[0])))) }
        server.route("POST", "/api/app/vehicles") { c, _ ->
            app.require(c)
            val owner = customers.firstOrNull { it.id == (c.body["customer_id"] as? Number)?.toLong() }
                ?: throw Fail(422, null, "Pick the customer first.", mapOf("errors" to mapOf("customer_id" to listOf("Unknown customer."))))
            Reply(201, vehicleJson(addVehicle(c, owner)))
        }
        server.route("GET", "/api/app/vehicles/{id}") { c, g -> app.require(c); Reply(200, vehicleJson(vehicle(g[0]))) }
        server.route("PATCH", "/api/app/vehicles/{id}") { c, g -> app.require(c); Reply(200, vehicleJson(saveVehicle(c, vehicle(g[0]), isNew = false))) }
        server.route("GET", "/api/app/vin/{s}") { c, g -> app.require(c); Reply(200, decodeVin(g[0])) }
        server.route("GET", "/api/app/catalog/makes") { c, _ -> app.require(c); Reply(200, makes(c)) }
        server.route("GET", "/api/app/catalog/models") { c, _ -> app.require(c); Reply(200, models(c)) }
        server.route("POST", "/api/app/scans") { c, _ -> upload(c, app.require(c).userId) }
        server.route("GET", "/api/app/scans/{id}") { c, g -> app.require(c); Reply(200, scanJson(scan(g[0]))) }
        server.route("POST", "/api/app/scans/{id}/photos") { c, g -> app.require(c); Reply(201, attach(c, scan(g[0]))) }
        server.route("GET", "/api/app/vehicles/{id}/scans") { c, g -> app.require(c); Reply(200, history(c, vehicle(g[0]))) }
        server.route("GET", "/api/app/bay-today") { c, _ -> app.require(c); Reply(200, bayToday(c)) }
    }

    fun customer(id: String): Customer = customers.firstOrNull { it.id.toString() == id } ?: throw Fail(404, "not_found", "No customer $id.")

    fun vehicle(id: String): Vehicle = vehicles.firstOrNull { it.id.toString() == id } ?: throw Fail(404, "not_found", "No vehicle $id.")

    private fun scan(id: String): Scan = scans.firstOrNull { it.id.toString() == id } ?: throw Fail(404, "not_found", "No scan $id.")

    // ---- customers ----------------------------------------------------------------------------

    private fun customerPage(c: Call): Map<String, Any?> {
        val q = c.query["q"].orEmpty().trim()
        val rows = customers.filter { matches(it, q) }.sortedWith(compareByDescending<Customer> { it.updatedAt }.thenByDescending { it.id })
        return paged("customers", rows, c.page(), 25, ::customerRow)
    }

    /** Page [page] of [rows] under [key], each through [row], and the "meta" the app pages by. */
    private fun <T> paged(key: String, rows: List<T>, page: Int, perPage: Int, row: (T) -> Any?): Map<String, Any?> = linkedMapOf(
        key to rows.drop((page - 1) * perPage).take(perPage).map(row),
        "meta" to linkedMapOf("page" to page, "per_page" to perPage, "total" to rows.size, "has_more" to (page * perPage < rows.size)),
    )

    /** Name, e-mail, phone digits, a plate or a VIN holding the query; a blank query matches all. */
    fun matches(c: Customer, q: String): Boolean {
        if (q.isEmpty()) return true
        val lower = q.lowercase()
        val digits = q.filter(Char::isDigit)
        val compact = compact(q)
        return c.name.lowercase().contains(lower) || c.email.lowercase().contains(lower) ||
            (digits.length >= 3 && c.phone.filter(Char::isDigit).contains(digits)) ||
            vehiclesOf(c.id).any { v -> compact(v.plate).contains(compact) || v.vin.orEmpty().contains(compact) }
    }

    private fun compact(s: String) = s.uppercase().filter { it.isLetterOrDigit() }

    fun vehiclesOf(customerId: Long) = vehicles.filter { it.customerId == customerId }

    private fun ownerOf(v: Vehicle): Customer = customers.first { it.id == v.customerId }

    private fun saveCustomer(c: Call, existing: Customer?): Customer {
        val name = if (existing == null || c.has("name")) c.text("name") else existing.name
        val phone = if (existing == null || c.has("phone")) c.text("phone") else existing.phone
        val email = if (existing == null || c.has("email")) c.text("email") else existing.email
        val errors = LinkedHashMap<String, List<String>>()
        if (name.isEmpty()) errors["name"] = listOf("Enter the customer's name.")
        if (name.length > 80) errors["name"] = listOf("Use at most 80 characters.")
        if (email.isNotEmpty() && !email.matches(Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"))) errors["email"] = listOf("Enter a valid e-mail address.")
        val digits = phone.filter(Char::isDigit)
        if (phone.isNotEmpty() && (digits.length !in 8..15 || !phone.matches(Regex("^\\+?[0-9 ()-]+$")))) {
            throw Fail(422, "invalid_phone", "Enter a phone number of 8 to 15 digits.", mapOf("errors" to errors + ("phone" to listOf("Enter a phone number of 8 to 15 digits."))))
        }
        if (errors.isNotEmpty()) throw Fail(422, null, "Some fields need attention.", mapOf("errors" to errors))
        val now = Instant.now()
        val customer = existing ?: Customer(customers.nextId { it.id }, name, phone, email, "", now).also { customers += it }
        customer.name = name
        customer.phone = phone
        customer.email = email
        if (c.has("notes")) customer.notes = c.text("notes")
        if (c.has("consent")) customer.consent = c.body["consent"] == true
        customer.updatedAt = now
        return customer
    }

    private fun lastScanJson(vehicleIds: Collection<Long>): Map<String, Any?>? =
        scans.filter { it.vehicleId in vehicleIds }.maxByOrNull { it.id }?.let {
            linkedMapOf("id" to it.id, "at" to it.at.toString(), "fault_count" to it.faults.size, "mil" to it.mil, "top_severity" to it.topSeverity)
        }

    private fun customerRow(c: Customer): Map<String, Any?> {
        val cars = vehiclesOf(c.id)
        return linkedMapOf(
            "id" to c.id, "name" to c.name, "phone" to c.phone, "vehicle_count" to cars.size,
            "last_scan" to lastScanJson(cars.map { it.id }), "updated_at" to c.updatedAt.toString(), "notes" to c.notes,
            "plates" to cars.map { it.plate }.filter { it.isNotBlank() },
            "vehicles" to cars.map { linkedMapOf("id" to it.id, "label" to it.label(), "plate" to it.plate, "make" to it.make, "model" to it.model) },
        )
    }

    private fun customerJson(c: Customer) = linkedMapOf(
        "id" to c.id, "name" to c.name, "phone" to c.phone, "email" to c.email, "notes" to c.notes,
        "created_at" to c.createdAt.toString(),
        "vehicles" to vehiclesOf(c.id).map {
            linkedMapOf(
                "id" to it.id, "vin" to it.vin, "plate" to it.plate, "nickname" to it.nickname, "make" to it.make,
                "model" to it.model, "model_year" to it.modelYear, "last_scan" to lastScanJson(listOf(it.id)),
            )
        },
    )

    // ---- vehicles -----------------------------------------------------------------------------

    /** A new vehicle of [owner] from the request's fields (see [saveVehicle]). */
    fun addVehicle(c: Call, owner: Customer): Vehicle = saveVehicle(c, Vehicle(vehicles.nextId { it.id }, owner.id), isNew = true)

    /** Applies the fields the request carries, checks the whole vehicle, and keeps it only when all pass. */
    private fun saveVehicle(c: Call, v: Vehicle, isNew: Boolean): Vehicle {
        fun field(key: String, current: String) = if (c.has(key)) c.text(key) else current
        val vin = if (c.has("vin")) Vins.normalize(c.text("vin")).ifEmpty { null } else v.vin
        if (vin != null && !Vins.wellFormed(vin)) throw Fail(422, "vin_invalid", "A VIN has 17 letters and digits, without I, O or Q.")
        vehicles.firstOrNull { it.vin == vin && vin != null && it.id != v.id }?.let { other ->
            throw Fail(409, "vin_in_use", "This VIN belongs to another vehicle.", mapOf(
                "vehicle_id" to other.id, "customer_id" to other.customerId,
                "other_vehicle_label" to "${other.label()} (${ownerOf(other).name})",
            ))
        }
        val plateNumber = field("plate_number", v.plateNumber)
        val plateLetters = field("plate_letters", v.plateLetters).uppercase()
        val plate = field("plate", v.plate).ifBlank { listOf(plateNumber, plateLetters).filter { it.isNotBlank() }.joinToString(" ") }
        if (!plateNumber.matches(Regex("^[0-9]{0,4}$")) || !plateLetters.matches(Regex("^[A-Z\\p{IsArabic} ]{0,5}$")) ||
            !plate.matches(Regex("^[\\p{L}0-9 -]{0,12}$"))
        ) throw Fail(422, "invalid_plate", "A plate has up to 4 digits and up to 3 letters.")
        val colour = field("colour", v.colour)
        if (colour.isNotEmpty() && colours.none { it.toString().equals(colour, ignoreCase = true) }) {
            throw Fail(422, "colour_invalid", "Pick one of the listed colours.")
        }
        val mileage = mileage(c) { if (c.has("mileage_km")) it else v.mileageKm }
        val year = if (c.has("model_year")) c.int("model_year") { throw Fail(422, "model_year_invalid", "Enter a model year.") } else v.modelYear
        if (year != null && year !in 1950..Year.now().value + 1) throw Fail(422, "model_year_invalid", "The model year is out of range.")
        if (vin == null && plate.isBlank()) throw Fail(422, "identity_required", "Enter a VIN or a plate.")
        v.vin = vin; v.plate = plate; v.plateNumber = plateNumber; v.plateLetters = plateLetters; v.colour = colour
        v.mileageKm = mileage; v.modelYear = year
        v.nickname = field("nickname", v.nickname); v.make = field("make", v.make); v.model = field("model", v.model)
        if (isNew) vehicles += v
        ownerOf(v).updatedAt = Instant.now()
        return v
    }

    /** The mileage [pick] takes, given the call's mileage_km (a whole number of km, else 422); 422 outside 0..2,000,000 km. */
    private fun mileage(c: Call, pick: (Int?) -> Int?): Int? {
        val km = pick(c.int("mileage_km") { throw Fail(422, "mileage_invalid", "Mileage is a whole number of km.") })
        if (km != null && km !in 0..2_000_000) throw Fail(422, "mileage_invalid", "Mileage must be between 0 and 2,000,000 km.")
        return km
    }

    private fun catalogMatch(v: Vehicle): Boolean =
        catalog.entries.any { (make, models) -> make.equals(v.make, true) && models.any { it.str("name").equals(v.model, true) } }

    fun vehicleJson(v: Vehicle): Map<String, Any?> {
        val owner = ownerOf(v)
        val checked = v.vin?.let(Vins::checkDigitValid)
        return linkedMapOf(
            "id" to v.id, "customer_id" to v.customerId,
            "customer" to linkedMapOf("id" to owner.id, "name" to owner.name, "phone" to owner.phone),
            "vin" to v.vin, "vin_check_digit_valid" to checked, "plate" to v.plate, "nickname" to v.nickname,
            "make" to v.make, "model" to v.model, "model_year" to v.modelYear, "colour" to v.colour, "mileage_km" to v.mileageKm,
            "catalog_match" to catalogMatch(v),
            "identity_status" to when (checked) { true -> "vin_verified"; false -> "vin_unchecked"; null -> "plate_only" },
            "plate_number" to v.plateNumber, "plate_letters" to v.plateLetters,
        )
    }

    private fun carJson(v: Vehicle): Map<String, Any?> {
        val owner = ownerOf(v)
        return linkedMapOf(
            "id" to v.id, "vin" to v.vin, "plate" to v.plate, "nickname" to v.nickname, "make" to v.make, "model" to v.model,
            "customer" to linkedMapOf("id" to owner.id, "name" to owner.name),
        )
    }

    // ---- VIN and catalog ----------------------------------------------------------------------

    fun decodeVin(raw: String): Map<String, Any?> {
        val vin = Vins.normalize(raw)
        if (!Vins.wellFormed(vin)) throw Fail(422, "vin_invalid", "A VIN has 17 letters and digits, without I, O or Q.")
        val maker = server.seed.map("wmi").map(vin.take(3))
        val model = server.seed.map("vds_models").entries.filter { vin.startsWith(it.key) }.maxByOrNull { it.key.length }?.value?.toString()
        val existing = vehicles.firstOrNull { it.vin == vin }
        return linkedMapOf(
            "vin" to vin, "check_digit_valid" to Vins.checkDigitValid(vin),
            "source" to when { model != null -> "catalog"; maker.isNotEmpty() -> "wmi"; else -> "none" },
            "year" to Vins.modelYear(vin), "make" to maker.str("make"), "model" to model.orEmpty(),
            "manufacturer" to maker.str("manufacturer"),
            "existing_vehicle" to existing?.let { linkedMapOf("id" to it.id, "customer_id" to it.customerId) },
        )
    }

    fun makes(c: Call): Map<String, Any?> {
        val q = c.query["q"].orEmpty().trim()
        return mapOf("makes" to catalog.keys.filter { it.contains(q, ignoreCase = true) }.sorted().map { mapOf("name" to it) })
    }

    /** The make's models; with a year, only those built that year. */
    fun models(c: Call): Map<String, Any?> {
        val make = c.query["make"].orEmpty().trim()
        val year = c.query["year"]?.toIntOrNull()
        val all = catalog.entries.firstOrNull { it.key.equals(make, ignoreCase = true) }?.value.orEmpty()
        val fit = if (year == null) all else all.filter { year in (it.int("from") ?: 0)..(it.int("to") ?: 9999) }
        val note = when {
            all.isEmpty() -> "No models listed for ${make.ifEmpty { "this make" }}."
            fit.isEmpty() -> "No $make models listed for $year."
            else -> ""
        }
        return linkedMapOf("models" to fit.map { mapOf("name" to it.str("name")) }, "year_specific" to (year != null), "note" to note)
    }

    // ---- scans --------------------------------------------------------------------------------

    /** Files a scan report; the same idempotency key gives back the scan it first made. */
    private fun upload(c: Call, userId: Long): Reply {
        val key = c.text("idempotency_key")
        if (key.isEmpty()) throw Fail(422, null, "The upload has no idempotency key.", mapOf("errors" to mapOf("idempotency_key" to listOf("Required."))))
        scansByKey[key]?.let { (_, answer) -> return Reply(200, answer) }
        val vehicle = vehicle(c.text("vehicle_id"))
        val mileage = mileage(c) { it ?: (c.body["odometer_km"] as? Number)?.toInt() }
        val vin = Vins.normalize(c.text("vin")).takeIf(Vins::wellFormed)
        if (vin != null) {
            vehicles.firstOrNull { it.vin == vin && it.id != vehicle.id }?.let { other ->
                throw Fail(409, "vin_in_use", "The car that was read is another vehicle.", mapOf(
                    "vehicle_id" to other.id, "customer_id" to other.customerId,
                    "other_vehicle" to mapOf("label" to other.label()),
                ))
            }
            if (vehicle.vin == null) vehicle.vin = vin
        }
        val vinUnverified = vin == null || vin != vehicle.vin || !Vins.checkDigitValid(vin)
        if (mileage != null && mileage > (vehicle.mileageKm ?: -1)) vehicle.mileageKm = mileage
        val scan = Scan(
            scans.nextId { it.id }, vehicle.id, Instant.now(), c.body["mil"] == true, faults(c.body["dtcs"]),
            readiness(c.body["readiness"]), mileage, userId, vinUnverified,
        )
        scans += scan
        ownerOf(vehicle).updatedAt = scan.at
        val answer = linkedMapOf(
            "scan" to linkedMapOf("id" to scan.id, "vehicle_id" to vehicle.id, "at" to scan.at.toString(), "mil" to scan.mil, "fault_count" to scan.faults.size),
            "vehicle" to carJson(vehicle), "vin_unverified" to vinUnverified,
        )
        scansByKey[key] = scan.id to answer
        server.say("scan ${scan.id} filed for vehicle ${vehicle.id} (${scan.faults.size} faults)")
        return Reply(201, answer)
    }

    /** One line per code and status; misfires and permanent codes need fixing now, stored ones soon. */
    private fun faults(dtcs: Any?): List<Map<String, Any?>> {
        val texts = server.seed.map("dtc_text")
        val seen = HashSet<String>()
        return (dtcs as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().mapNotNull { d ->
            val code = d["code"]?.toString()?.trim()?.uppercase().orEmpty()
            val status = d["status"]?.toString()?.trim()?.lowercase().orEmpty().ifEmpty { "stored" }
            if (!code.matches(Regex("^[PCBU][0-3][0-9A-F]{3}$")) || !seen.add("$code/$status")) return@mapNotNull null
            val severity = when {
                status == "permanent" || (status == "stored" && code.startsWith("P030")) -> "fix_now"
                status == "stored" -> "soon"
                status == "pending" -> "monitor"
                else -> "info"
            }
            @Suppress("UNCHECKED_CAST")
            val known = texts[code] as? Map<String, Any?>
            val system = SYSTEMS.getValue(code[0])
            linkedMapOf(
                "code" to code, "status" to status, "severity" to severity,
                "text" to linkedMapOf("en" to (known?.str("en") ?: "${system.first} fault $code"), "ar" to (known?.str("ar") ?: system.second)),
            )
        }
    }

    /** Supported monitors by name: "ready" or "not_ready". */
    private fun readiness(raw: Any?): Map<String, String>? {
        val monitors = ((raw as? Map<*, *>)?.get("monitors") as? List<*>) ?: return null
        return monitors.filterIsInstance<Map<*, *>>().filter { it["supported"] == true }.associate {
            (it["name"] ?: it["id"]).toString() to if (it["ready"] == true) "ready" else "not_ready"
        }
    }

    private fun scanJson(s: Scan): Map<String, Any?> {
        val mechanic = server.accounts.account(s.mechanicId)
        return linkedMapOf(
            "id" to s.id, "vehicle_id" to s.vehicleId, "at" to s.at.toString(), "mil" to s.mil, "fault_count" to s.faults.size,
            "top_severity" to s.topSeverity, "faults" to s.faults, "readiness" to s.readiness, "mileage_km" to s.mileageKm,
            "vehicle" to carJson(vehicles.first { it.id == s.vehicleId }),
            "mechanic" to linkedMapOf("id" to mechanic.id, "name" to mechanic.name), "photo_count" to s.photos.size,
            "vin_unverified" to s.vinUnverified,
        )
    }

    private fun history(c: Call, v: Vehicle): Map<String, Any?> {
        val all = scans.filter { it.vehicleId == v.id }.sortedByDescending { it.id }
        return paged("scans", all, c.page(), c.page("per_page", 25, 100)) {
            val m = server.accounts.account(it.mechanicId)
            linkedMapOf(
                "id" to it.id, "at" to it.at.toString(), "mil" to it.mil, "fault_count" to it.faults.size,
                "top_severity" to it.topSeverity, "mechanic" to linkedMapOf("id" to m.id, "name" to m.name),
            )
        }
    }

    /** A JPEG or PNG, sent as base64, of at most 5 MB. */
    private fun attach(c: Call, scan: Scan): Map<String, Any?> {
        val bytes = runCatching { Base64.getMimeDecoder().decode(c.text("photo_b64")) }.getOrNull()
        val image = bytes != null && bytes.size > 4 &&
            ((bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) || (bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()))
        if (!image) throw Fail(422, "photo_invalid", "The photo is not a JPEG or PNG image.")
        if (bytes!!.size > 5 * 1024 * 1024) throw Fail(413, "photo_too_large", "The photo is larger than 5 MB.")
        scan.photos += bytes
        return mapOf("photo_id" to nextPhoto++)
    }

    /** The cars in the bay today: scanned today, or with an open job at the desk. */
    private fun bayToday(c: Call): Map<String, Any?> {
        val today = c.now.atZone(ZoneId.systemDefault()).toLocalDate()
        val scannedToday = scans.filter { it.at.atZone(ZoneId.systemDefault()).toLocalDate() == today }.map { it.vehicleId }
        val ids = (scannedToday + server.desk.openJobVehicles()).distinct()
        return mapOf("vehicles" to vehicles.filter { it.id in ids }.sortedByDescending { v -> scans.filter { it.vehicleId == v.id }.maxOfOrNull { it.id } ?: 0 }.map { v ->
            carJson(v) + ("last_scan" to lastScanJson(listOf(v.id)))
        })
    }

    companion object {
        private val SYSTEMS = mapOf(
            'P' to ("Powertrain" to "عطل في مجموعة الدفع"),
            'B' to ("Body" to "عطل في أنظمة الجسم"),
            'C' to ("Chassis" to "عطل في الهيكل"),
            'U' to ("Network" to "عطل في شبكة الاتصال"),
        )
    }
}
