/*
 * Pairs a pid with its answered value, which may be null, and its unit.
 */
package app.advanced

data class AnsweredPid(val pid: String, val value: Any?, val unit: String)
