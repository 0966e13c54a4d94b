package net.mivalin.elmbridge.obd

/** Monitors split into continuous and non-continuous, with supported and ready counts. */
data class ReadinessGroups(
    val continuous: List<Map<*, *>>,
    val nonContinuous: List<Map<*, *>>,
    val supported: Int,
    val ready: Int,
)
