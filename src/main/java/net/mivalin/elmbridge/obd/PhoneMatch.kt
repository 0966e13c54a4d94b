package net.mivalin.elmbridge.obd

// A matched model with its hint text.
data class PhoneMatch(val model: String, val hint: String)
