package net.mivalin.elmbridge.data

/** A named set of gauges. */
data class GaugeLayout(
    val id: String,
    val name: String,
    val gauges: List<GaugeSpec>,
)
