package app.session2

/**
 * Immutable snapshot of the bay. Defaults describe a disconnected bay with no scan, empty lists,
 * blank notes and trip values of "not read". Change it with copy so untouched fields carry over;
 * equality compares every field.
 */
data class BayState(
    val status: String = "disconnected",
    val detail: String = "Not connected",
    val identity: String = "",
    val busy: String = "",
    val notice: String = "",
    val scan: Map<String, Any?>? = null,
    val samples: List<Any?> = emptyList(),
    val alerts: List<Any?> = emptyList(),
    val uploadNote: String = "",
    val paired: List<Any?> = emptyList(),
    val usb: List<Any?> = emptyList(),
    val ble: List<Any?> = emptyList(),
    val otherPaired: List<Any?> = emptyList(),
    val bondedNames: List<Any?> = emptyList(),
    val deskScanId: Int? = null,
    val tripDistance: String = "not read",
    val tripFuel: String = "not read",
    val tripOdo: String = "not read",
    val tripRunning: Boolean = false,
    val accel100: String = "",
    val accel60: String = "",
    val serverExpected: List<Any?> = emptyList(),
    val serverPackNote: String = "",
    val deskProfiles: List<Any?> = emptyList(),
    val deskCustoms: List<Any?> = emptyList(),
    val catalogMakes: List<Any?> = emptyList(),
    val catalogModels: List<Any?> = emptyList(),
    val catalogNote: String = "",
    val customers: List<Any?> = emptyList(),
    val garageVehicles: List<Any?> = emptyList(),
    val garageJobs: List<Any?> = emptyList(),
    val garageParts: List<Any?> = emptyList(),
    val garageIssues: List<Any?> = emptyList(),
    val garageNote: String = "",
    val catalogShown: List<Any?> = emptyList(),
)
