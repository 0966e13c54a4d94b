/*
 * Holds an id together with a customerId that may be null.
 */
package app.garage

data class ExistingVehicle(val id: Long, val customerId: Long?)
