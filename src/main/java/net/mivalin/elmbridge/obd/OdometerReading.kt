/*
 * Odometer result in km with its source; found means km is set.
 */
package net.mivalin.elmbridge.obd

data class OdometerReading(val km: Int?, val source: String, val note: String = "") {
    val found: Boolean get() = km != null
}
