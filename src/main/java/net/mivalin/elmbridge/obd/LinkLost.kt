/*
 * Exception subclass that carries only a message, with no cause.
 */
package net.mivalin.elmbridge.obd

class LinkLost(message: String) : Exception(message)
