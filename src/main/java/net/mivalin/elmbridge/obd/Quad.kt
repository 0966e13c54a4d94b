package net.mivalin.elmbridge.obd

/**
 * File-private, so only code in this file can use it.
 */
private data class Quad(val command: String, val status: String, val service: Int, val setName: String)
