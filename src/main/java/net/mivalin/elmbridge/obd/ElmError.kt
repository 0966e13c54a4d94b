package net.mivalin.elmbridge.obd

/** Failure talking to the OBD adapter. */
open class ElmError(message: String) : Exception(message)
