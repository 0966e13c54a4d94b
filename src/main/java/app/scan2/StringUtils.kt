package app.scan2

import app.auth.screens.formatNumber

/** Text helpers the screens share. */
object StringUtils {
    /** A number as a field shows it: 90.0 gives "90". */
    fun format(value: Double): String = formatNumber(value)
}
