package net.mivalin.elmbridge.obd

/** WMI make / model-year / VDS model. */
data class VinFields(val make: String, val year: String, val model: String)
