/*
 * Carries the two texts accelTimes returns: a "%.2f s" time or a reason.
 */
package net.mivalin.elmbridge.obd

data class AccelResult(val to100: String, val to60: String)
