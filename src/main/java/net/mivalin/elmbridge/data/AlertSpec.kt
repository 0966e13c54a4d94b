package net.mivalin.elmbridge.data

/** An alert rule comparing a PID value against a threshold with the given operator. */
data class AlertSpec(val id: String, val pid: String, val op: String, val threshold: Double)
