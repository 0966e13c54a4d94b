package app.advanced

/**
 * Holds display strings only. Equality compares title and plate together.
 */
data class AdvancedVehicle(val title: String, val plate: String) {
    // The hub's vehicle line reads the title as its name and the plate as its detail.
    val name: String get() = title
    val detail: String get() = plate
}
