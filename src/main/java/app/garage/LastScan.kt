/*
 * Built by ApiMapper.lastScan, which reads a missing fault count as 0.
 */
package app.garage

data class LastScan(val at: String?, val faultCount: Int, val mil: Boolean?)
