/*
 * Row data for a work spec generation and the system id assigned to it.
 */
package app.session

data class SystemIdInfo(
    val workSpecId: String,

    val generation: Int,

    val systemId: Int
)
