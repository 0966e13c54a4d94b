/*
 * Stand-in for the workshop's server (it can't be had here): the VIN rules it applies, ISO 3779
 * check digit and model-year letter, with the make and model read from the seed's tables.
 */
package stubs.server

import java.time.Year

internal object Vins {
    private val FORMAT = Regex("^[A-HJ-NPR-Z0-9]{17}$")
    private const val YEARS = "ABCDEFGHJKLMNPRSTVWXY123456789"
    private val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

    fun normalize(vin: String?): String = vin.orEmpty().trim().uppercase().filter { it != ' ' && it != '-' }

    /** 17 letters and digits, without I, O or Q. */
    fun wellFormed(vin: String): Boolean = FORMAT.matches(vin)

    fun checkDigitValid(vin: String): Boolean {
        if (!wellFormed(vin)) return false
        var sum = 0
        vin.forEachIndexed { i, c -> sum += value(c) * WEIGHTS[i] }
        val digit = sum % 11
        return vin[8] == if (digit == 10) 'X' else '0' + digit
    }

    private fun value(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'A'..'H' -> c - 'A' + 1
        in 'J'..'N' -> c - 'J' + 1
        'P' -> 7
        'R' -> 9
        else -> c - 'S' + 2 // S..Z
    }

    /** The latest model year the tenth character can stand for that is not past next year. */
    fun modelYear(vin: String): Int? {
        val i = YEARS.indexOf(vin.getOrNull(9) ?: return null)
        if (i < 0) return null
        var year = 1980 + i
        while (year + 30 <= Year.now().value + 1) year += 30
        return year
    }
}
