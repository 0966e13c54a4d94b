package app.vehicle

/** What reading the VIN from the car gave: the VIN ([VinValue]), no VIN, or no reader to read with. */
sealed class VinField

/** The car answered, but without a VIN. */
data object NoVin : VinField()

/** No reader is chosen, or it could not be reached or read. */
data object VinUnavailable : VinField()
