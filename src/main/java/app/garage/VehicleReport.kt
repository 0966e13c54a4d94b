package app.garage

import app.scan.FaultLine

/**
 * One stored scan in full (GET /api/app/scans/{id}). readiness is null when the scan carried
 * none, mileageKm and mechanic when unknown.
 */
data class VehicleReport(
    val id: Long,
    val vehicleId: Long,
    val at: String,
    val mil: Boolean,
    val faultCount: Int,
    val topSeverity: String?,
    val faults: List<FaultLine>,
    val readiness: Map<String, String>?,
    val mileageKm: Int?,
    val vehicle: ScanTargetInfo,
    val mechanic: Mechanic?,
)
