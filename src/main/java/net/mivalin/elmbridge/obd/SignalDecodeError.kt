package net.mivalin.elmbridge.obd

/** Thrown for a reply that cannot be decoded. */
class SignalDecodeError(message: String) : Exception(message)
