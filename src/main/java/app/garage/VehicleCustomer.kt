package app.garage

// Properties are declared id-first so equals/hashCode/toString use that order.
data class VehicleCustomer private constructor(val id: Long, val name: String, val phone: String) {
    /**
     * This public constructor takes name first and forwards to the private id-first one.
     */
    constructor(name: String, id: Long, phone: String) : this(id, name, phone)
}
