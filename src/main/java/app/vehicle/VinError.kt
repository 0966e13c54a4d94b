package app.vehicle

/** Why a typed or scanned VIN is not a VIN: wrong length, a character no VIN uses, or a wrong check digit. */
enum class VinError { Length, Character, CheckDigit }
