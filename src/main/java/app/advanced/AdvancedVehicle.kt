package app.advanced

/**
 * Holds display strings only. Equality compares title and plate together.
 */
data class AdvancedVehicle(val title: String, val plate: String)
