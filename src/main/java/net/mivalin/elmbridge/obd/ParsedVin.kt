package net.mivalin.elmbridge.obd

// A parsed VIN with the result of its check-digit test, if any, and the check scheme used.
data class ParsedVin(val vin: String, val checkDigitValid: Boolean?, val checkScheme: String)
