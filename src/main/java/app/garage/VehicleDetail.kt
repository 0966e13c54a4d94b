package app.garage

// Optional fields use nullable types.
data class VehicleDetail(
    val id: Long,
    val customerId: Long?,
    val customer: VehicleCustomer?,
    val vin: String?,
    val vinCheckDigitValid: Boolean?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
    val modelYear: Int?,
    val colour: String,
    val mileageKm: Int?,
    val catalogMatch: Boolean?,
    val identityStatus: String,
    val plateNumber: String,
    val plateLetters: String,
)
