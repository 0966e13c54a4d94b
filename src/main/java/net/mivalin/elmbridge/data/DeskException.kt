/*
 * Exception subclass that carries only a message string and adds no other state or behaviour.
 */
package net.mivalin.elmbridge.data

class DeskException(message: String) : Exception(message)
