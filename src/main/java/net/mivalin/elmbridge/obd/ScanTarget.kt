/*
 * Holds the targeted vehicle in volatile fields; set replaces all four at once with make and model
 * trimmed, and clear restores the empty state.
 */
package net.mivalin.elmbridge.obd

/** The vehicle a scan targets. */
object ScanTarget {
    /**
     * Zero means no vehicle, so ScanPlanFactory skips the cached protocol hint.
     */
    @Volatile private var vehicle = 0L
    @Volatile private var year: Int? = null
    @Volatile private var make = ""
    @Volatile private var model = ""

    fun set(vehicle: Long, make: String, model: String, year: Int?) {
        this.vehicle = vehicle; this.make = make.trim(); this.model = model.trim()
        this.year = year
    }

    fun vehicle() = vehicle
    fun year() = year
    fun make() = make
    fun model() = model
    fun blank() = make.isBlank() && model.isBlank()
    fun clear(){vehicle=0;make="";model="";year=null }

}
