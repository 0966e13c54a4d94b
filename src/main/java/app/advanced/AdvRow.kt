package app.advanced

/**
 * Rows compare equal only when every field, including fault, matches.
 */
data class AdvRow(val id: String,
                          val title: Int, val detail: Int,
                          val icon: s2.f, val opens: String, val fault: Boolean)
