/*
 * Maps each scan call onto one AppHttp.request call, with an ApiMapper callback that types the
 * response map. Upload rebuilds the scan payload into an envelope map before posting it.
 */
package app.garage

import net.mivalin.elmbridge.json.Json

/** Scan API over [AppHttp]. */
class HttpScanApi(private val client: AppHttp) : PhotoApi {

    override suspend fun attachPhoto(scanId: Long, photoB64: String): Result<Long> =
        client.request(
            "POST", "/api/app/scans/${scanId.toString()}/photos",
            body = linkedMapOf("photo_b64" to photoB64),
            parse = ApiMapper::photoAttached,
        )

    override suspend fun scan(id: Long): Result<VehicleReport> =
        client.request("GET", "/api/app/scans/${id.toString()}", parse = ApiMapper::scanDetail)

    override suspend fun history(vehicleId: Long, page: Int, perPage: Int): Result<Page<ScanSummary>> =
        client.request(
            "GET", "/api/app/vehicles/${vehicleId.toString()}/scans",
            query = mapOf("page" to page.toString(), "per_page" to perPage.toString()),
            parse = ApiMapper::scanList,
        )

    override suspend fun bayToday(): Result<List<BayVehicle>> =
        client.request("GET", "/api/app/bay-today", parse = ApiMapper::bayToday)

    /**
     * Re-reads the payload JSON as a map so its fields pass through unchanged, then adds
     * vehicle_id and idempotency_key. A payload that is not a JSON object contributes no fields.
     */
    override suspend fun upload(vehicleId: Long, idempotencyKey: String, payloadJson: String): Result<SavedScan> {
        // A LinkedHashMap keeps the payload's key order in the posted body.
        val envelope = linkedMapOf<String, Any?>()
        // Any parse exception is swallowed here, so malformed JSON is still uploaded, carrying
        // only the two added fields.
        val parsed = try {
            Json.parse(payloadJson)
        } catch (e: Exception) {
            null
        }
        if (parsed is Map<*, *>) parsed.forEach { (k, v) -> envelope[k.toString()] = v }
        // These keys are set after the copy, so they override payload keys of the same name: a
        // payload with vehicle_id 5 sent for vehicle 9 posts 9, in that key's original position.
        envelope["vehicle_id"] = vehicleId
        envelope["idempotency_key"] = idempotencyKey
        return client.request("POST", "/api/app/scans", body = envelope, parse = ApiMapper::scanUploaded)
    }

    override fun toString(): String = "HttpScanApi"
}
