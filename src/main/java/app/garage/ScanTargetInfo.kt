package app.garage

/** The vehicle a scan is for, with its customer's name (the shape of app.scan.ScanCar). */
data class ScanTargetInfo(
    val id: Long,
    val vin: String?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
    val customerName: String,
)
