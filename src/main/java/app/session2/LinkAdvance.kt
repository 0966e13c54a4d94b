/*
 * Carries a route and a startRead flag, compared by value.
 */
package app.session2

data class LinkAdvance(val route: String, val startRead: Boolean)
