package net.mivalin.elmbridge.obd

/** Which services a scan reads, and how hard it has to try. */
data class ReadPlan(
    val protocol: String = "",
    val sets: List<String>? = null,
    val customPids: List<Map<String, Any?>> = emptyList(),
    val expectedPids: List<String> = emptyList(),
    /** The offline pack for this vehicle. */
    val pack: SignalPack? = null,
    /** The most signals a scan reads. */
    val signalLimit: Int = 80,
    /** Set when no pack was found for this vehicle: "make model", or
     *  "unknown-vehicle" when neither is known. */
    val packMissing: String? = null,
)
