/*
 * Stand-in for the workshop's server (it can't be had here): the desk "edge" API under
 * /api/edge/ (workshop token), jobs and stock, read plans, desk scans, live samples and clear
 * audits; the release check, the update feed and the admin calls.
 */
package stubs.server

import java.time.Instant

/**
 * Answers the /api/edge/ and admin routes only for a bearer in the seed's workshop_tokens, and the
 * release and download routes for any caller. Jobs and stock start from the seed. issue lowers a
 * part's onHand only with confirm, an open job, a known SKU and a quantity of 1 to 99 that is no
 * more than stock. A read plan is the seed plan whose make matches the VIN's decoded make, else
 * the "*" plan. Sample posts fail with 422 if any sample lacks a pid or a numeric value. Clear
 * audits are counted, not kept. The update feed gives the size and SHA-256 of the bytes served for
 * the seeded file.
 */
internal class Job(val id: Long, val customerId: Long, val vehicleId: Long, val title: String) {
    var status = "open"
}

internal class Part(val sku: String, val name: String, var onHand: Int, val bin: String)

internal class Issue(val id: Long, val jobId: Long, val part: Part, val qty: Int, val reason: String, val at: Instant)

internal class DeskScan(val id: Long, val report: Map<*, *>, val jobId: Long?) {
    val samples = ArrayList<Map<*, *>>()
}

internal class Desk(private val server: WorkshopServer) {
    private val tokens = (server.seed["workshop_tokens"] as List<*>).map { it.toString() }
    private val jobs = ArrayList<Job>()
    private val parts = ArrayList<Part>()
    private val issues = ArrayList<Issue>()
    private val scans = ArrayList<DeskScan>()
    private val looseSamples = ArrayList<Map<*, *>>()
    private var audits = 0
    private val update = server.seed.map("update")
    private val updateBytes = update.str("content").toByteArray(Charsets.UTF_8)
    private val updateSha256 = sha256Hex(updateBytes)

    init {
        for (p in server.seed.list("stock")) parts += Part(p.str("sku"), p.str("name"), p.int("on_hand") ?: 0, p.str("bin"))
        for (j in server.seed.list("jobs")) jobs += Job(j.long("id"), j.long("customer_id"), j.long("vehicle_id"), j.str("title"))
    }

    fun openJobVehicles(): List<Long> = jobs.filter { it.status == "open" }.map { it.vehicleId }

    private fun route(method: String, pattern: String, handler: Handler) = server.route(method, pattern) { c, g ->
        if (c.bearer == null || c.bearer !in tokens) throw Fail(401, "unauthorized", "Paste a valid workshop token.")
        handler(c, g)
    }

    fun routes() {
        val garage = server.garage
        route("GET", "/api/edge/catalog/makes") { c, _ -> Reply(200, garage.makes(c)) }
        route("GET", "/api/edge/catalog/models") { c, _ -> Reply(200, garage.models(c)) }
        route("GET", "/api/edge/customers") { c, _ ->
            val q = c.query["q"].orEmpty().trim()
            Reply(200, mapOf("customers" to garage.customers.filter { garage.matches(it, q) }.take(20).map {
                linkedMapOf("id" to it.id, "name" to it.name, "phone" to it.phone)
            }))
        }
        route("GET", "/api/edge/customers/{id}/vehicles") { _, g ->
            Reply(200, mapOf("vehicles" to garage.vehiclesOf(garage.customer(g[0]).id).map {
                linkedMapOf("id" to it.id, "nickname" to it.nickname, "plate" to it.plate, "make" to it.make, "model" to it.model, "vin" to it.vin, "model_year" to it.modelYear)
            }))
        }
        route("POST", "/api/edge/customers/{id}/vehicles") { c, g ->
            val owner = garage.customer(g[0])
            val v = garage.addVehicle(c, owner)
            Reply(201, mapOf("vehicle_id" to v.id))
        }
        route("GET", "/api/edge/jobs") { c, _ ->
            val vehicleId = c.query["vehicle_id"]?.let { garage.vehicle(it).id }
            Reply(200, mapOf("jobs" to jobs.filter { vehicleId == null || it.vehicleId == vehicleId }.sortedByDescending { it.id }.map(::jobJson)))
        }
        route("POST", "/api/edge/jobs") { c, _ -> Reply(201, mapOf("job_id" to openJob(c).id)) }
        route("GET", "/api/edge/jobs/{id}/issues") { _, g ->
            val job = job(g[0])
            Reply(200, mapOf("issues" to issues.filter { it.jobId == job.id }.map {
                linkedMapOf("id" to it.id, "sku" to it.part.sku, "part_name" to it.part.name, "qty" to it.qty, "reason" to it.reason, "at" to it.at.toString())
            }))
        }
        route("POST", "/api/edge/jobs/{id}/issues") { c, g -> Reply(201, issue(c, job(g[0]))) }
        route("GET", "/api/edge/stock") { c, _ ->
            val q = c.query["q"].orEmpty().trim()
            Reply(200, mapOf("parts" to parts.filter { it.sku.contains(q, true) || it.name.contains(q, true) }.map {
                linkedMapOf("sku" to it.sku, "name" to it.name, "on_hand" to it.onHand, "bin" to it.bin)
            }))
        }
        route("GET", "/api/edge/read-plan") { c, _ -> Reply(200, plan(c.query["vin"])) }
        route("POST", "/api/edge/scans") { c, _ -> Reply(201, deskScan(c)) }
        route("POST", "/api/edge/scans/{id}/samples") { c, g ->
            val scan = scans.firstOrNull { it.id.toString() == g[0] } ?: throw Fail(404, "not_found", "No desk scan ${g[0]}.")
            Reply(201, mapOf("stored" to samples(c).also { scan.samples += it }.size))
        }
        route("POST", "/api/edge/samples") { c, _ -> Reply(201, mapOf("stored" to samples(c).also { looseSamples += it }.size)) }
        route("POST", "/api/edge/clear-audits") { c, _ -> Reply(201, audit(c)) }

        route("POST", "/api/admin/devices/{s}/revoke") { _, g -> server.accounts.revoke(g[0]); Reply(200, mapOf("ok" to true)) }
        route("POST", "/api/admin/accounts/disable") { c, _ ->
            server.accounts.disable(c.text("email"), c.body["disabled"] != false); Reply(200, mapOf("ok" to true))
        }
        route("POST", "/api/admin/sessions/expire") { c, _ -> server.accounts.expireAll(c.body["refreshable"] != false); Reply(200, mapOf("ok" to true)) }

        server.route("GET", "/api/app/release") { _, _ ->
            Reply(200, mapOf("version_name" to update.str("version"), "version_code" to update.int("versionCode")))
        }
        server.route("GET", "/downloads/version.json") { c, _ ->
            Reply(200, linkedMapOf(
                "name" to update.str("name"), "version" to update.str("version"), "versionCode" to update.int("versionCode"),
                "size" to updateBytes.size, "sha256" to updateSha256,
                "minSdk" to update.int("minSdk"), "url" to c.base + "/downloads/" + update.str("file"),
            ))
        }
        server.route("GET", "/downloads/{s}") { _, g ->
            if (g[0] != update.str("file")) throw Fail(404, "not_found", "No download ${g[0]}.")
            Reply(200, updateBytes, "application/vnd.android.package-archive")
        }
    }

    private fun job(id: String): Job = jobs.firstOrNull { it.id.toString() == id } ?: throw Fail(404, "not_found", "No job $id.")

    private fun jobJson(j: Job) = linkedMapOf(
        "id" to j.id, "title" to j.title, "status" to j.status, "customer_id" to j.customerId, "vehicle_id" to j.vehicleId,
    )

    private fun openJob(c: Call): Job {
        val garage = server.garage
        val customer = (c.body["customer_id"] as? Number)?.let { id -> garage.customers.firstOrNull { it.id == id.toLong() } }
        val vehicle = (c.body["vehicle_id"] as? Number)?.let { id -> garage.vehicles.firstOrNull { it.id == id.toLong() } }
        val errors = buildMap<String, Any?> {
            if (customer == null) put("customer_id", listOf("Pick the customer."))
            if (vehicle == null) put("vehicle_id", listOf("Pick the vehicle."))
            else if (customer != null && vehicle.customerId != customer.id) put("vehicle_id", listOf("This vehicle is another customer's."))
        }
        if (errors.isNotEmpty()) throw Fail(422, null, "Pick the customer and one of their vehicles.", mapOf("errors" to errors))
        val job = Job(jobs.nextId { it.id }, customer!!.id, vehicle!!.id, c.text("title").ifEmpty { "Bay visit" })
        jobs += job
        server.say("job ${job.id} opened for vehicle ${vehicle.id}")
        return job
    }

    /** Takes parts from stock for the job, once the customer has agreed (confirm). */
    private fun issue(c: Call, job: Job): Map<String, Any?> {
        if (c.body["confirm"] != true) throw Fail(422, "confirm_required", "Confirm the issue with the customer first.")
        if (job.status != "open") throw Fail(409, "job_closed", "Job ${job.id} is closed.")
        val part = parts.firstOrNull { it.sku.equals(c.text("sku"), ignoreCase = true) }
            ?: throw Fail(404, "unknown_sku", "No part ${c.text("sku")} in stock.")
        val qty = c.int("qty") { throw Fail(422, "qty_invalid", "The quantity is a whole number.") }
        if (qty == null || qty !in 1..99) throw Fail(422, "qty_invalid", "Issue between 1 and 99.")
        if (part.onHand < qty) throw Fail(409, "insufficient_stock", "Only ${part.onHand} of ${part.sku} on hand.", mapOf("on_hand" to part.onHand))
        part.onHand -= qty
        val issue = Issue(issues.nextId { it.id }, job.id, part, qty, c.text("reason"), c.now)
        issues += issue
        return linkedMapOf("issue_id" to issue.id, "on_hand" to part.onHand, "note" to "Issued $qty × ${part.name} to job ${job.id}.")
    }

    /** The plan for the make the VIN decodes to, else the plan for any make ("*"). */
    private fun plan(vinQuery: String?): Map<String, Any?> {
        val decoded = vinQuery?.takeIf { it.isNotBlank() }?.let(server.garage::decodeVin)
        val make = decoded?.get("make")?.toString().orEmpty()
        val plans = server.seed.list("read_plans")
        val plan = plans.firstOrNull { make.isNotEmpty() && it.str("make").equals(make, true) } ?: plans.first { it.str("make") == "*" }
        return linkedMapOf(
            "expected_pids" to plan["expected_pids"], "pack_note" to plan["pack_note"], "profiles" to plan["profiles"],
            "custom_pids" to plan["custom_pids"],
            "vehicle" to decoded?.let { linkedMapOf("vin" to it["vin"], "make" to it["make"], "model" to it["model"]) },
        )
    }

    private fun deskScan(c: Call): Map<String, Any?> {
        val report = c.body["scan"] as? Map<*, *> ?: throw Fail(422, null, "The upload has no scan.", mapOf("errors" to mapOf("scan" to listOf("Required."))))
        val job = (report["job_id"] ?: report["jobId"])?.toString()?.let { id -> jobs.firstOrNull { it.id.toString() == id } }
        val scan = DeskScan(scans.nextId { it.id }, report, job?.id)
        scan.samples += samples(c)
        scans += scan
        val dtcs = (report["dtcs"] as? List<*>)?.size ?: 0
        val where = if (job != null) " on job ${job.id}" else ""
        return linkedMapOf("scan_id" to scan.id, "note" to "Desk scan ${scan.id} saved$where: $dtcs codes, ${scan.samples.size} samples.")
    }

    /** Each sample needs a PID and a numeric value. */
    private fun samples(c: Call): List<Map<*, *>> {
        val list = c.body["samples"] as? List<*> ?: return emptyList()
        val good = list.filterIsInstance<Map<*, *>>().filter { it["pid"] != null && it["value"] is Number }
        if (good.size != list.size) throw Fail(422, null, "Some samples are unreadable.", mapOf("errors" to mapOf("samples" to listOf("Each sample needs pid and a numeric value."))))
        return good
    }

    private fun audit(c: Call): Map<String, Any?> {
        if (c.body["confirm"] != true) throw Fail(422, "confirm_required", "Confirm the clear first.")
        val errors = buildMap<String, Any?> {
            if (c.text("reason").isEmpty()) put("reason", listOf("Say why the codes were cleared."))
            if (c.text("result") !in setOf("cleared", "failed")) put("result", listOf("cleared or failed"))
        }
        if (errors.isNotEmpty()) throw Fail(422, null, "The audit is incomplete.", mapOf("errors" to errors))
        audits++
        server.say("clear audit $audits: ${c.text("result")} on ${c.text("vin").ifEmpty { "unknown VIN" }} by user ${c.text("user_id")}: ${c.text("reason")}")
        return linkedMapOf("audit_id" to audits, "note" to "Clear audit $audits filed (${c.text("result")}).")
    }
}
