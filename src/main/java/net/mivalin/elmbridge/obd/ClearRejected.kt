/*
 * Subclasses ElmError, so any handler catching ElmError also catches this rejection.
 */
package net.mivalin.elmbridge.obd

class ClearRejected(message: String) : ElmError(message)
