/*
 * Scan-record calls: one report, a vehicle's paged history, today's bay, attaching a base64 photo
 * to a scan, and uploading a scan as JSON, each as a Result.
 */
package app.garage

/**
 * Photo and scan calls. DefaultCache answers each one with an error until the app sets its
 * provider.
 */
interface PhotoApi {
    suspend fun scan(id: Long): Result<VehicleReport>

    suspend fun history(vehicleId: Long, page: Int, perPage: Int): Result<Page<ScanSummary>>

    suspend fun bayToday(): Result<List<BayVehicle>>

    suspend fun attachPhoto(scanId: Long, photoB64: String): Result<Long>

    suspend fun upload(vehicleId: Long, idempotencyKey: String, payloadJson: String): Result<SavedScan>
}
