/*
 * Describes one signal by id, name, command, header and path, compared by value.
 */
package net.mivalin.elmbridge.obd

data class CatalogSignal(
    val id: String,
    val name: String,
    val cmd: String,
    val header: String,
    val path: String,
)
