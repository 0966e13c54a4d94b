/*
 * An ApiError variant that carries a string-to-string map named fields.
 */
package app.garage

data class Invalid(val fields: Map<String, String>) : ApiError()
