/*
 * The VinField carrying a VIN that was read successfully.
 */
package app.vehicle

data class VinValue(val value: String) : VinField() {
    override fun toString(): String = "Vin(value=$value)"
}
