package net.mivalin.elmbridge.obd

/** Thrown when the transport doesn't answer in time. */
class TransportTimeout(message: String) : Exception(message)
