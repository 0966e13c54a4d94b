/*
 * Validates and decodes 17-character VINs. cleanVin uppercases and strips spaces and dashes.
 * normalizeVin then checks the length and alphabet, and for VINs starting 1 to 5 it compares index
 * 8 with checkDigitValue's weighted mod-11 sum. stampCheckDigit writes that digit into a body.
 * modelYearFor resolves a year code across two 30-year cycles.
 */
package net.mivalin.elmbridge.obd

/** Characters allowed in a VIN. */
const val VIN_CHARS = "ABCDEFGHJKLMNPRSTUVWXYZ0123456789"

// Letters used as model-year codes.
private const val YEAR_LETTERS = "ABCDEFGHJKLMNPRSTVWXY"  // no I, O, Q, U, Z, 0

// Transliteration values for the check-digit weighted sum.
private val TRANS: Map<Char, Int> =
    ("0123456789" + "ABCDEFGH" + "JKLMN" + "PR" + "STUVWXYZ")
        .mapIndexed { i, c ->
            c to when (i) {
                in 0..9 -> i          // 0-9 straight
                in 10..17 -> i - 9    // A-H -> 1-8
                in 18..22 -> i - 17   // J-N -> 1-5
                23 -> 7               // P -> 7
                24 -> 9               // R -> 9
                in 25..32 -> i - 23   // S-Z -> 2-9
                else -> 0
            }
        }
        .toMap()

/**
 * Index 8 has weight 0, so the check digit itself never affects the sum.
 */
private val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

/** Expected check digit for a cleaned 17-character (possibly unstamped) VIN. */
fun checkDigitValue(vin: String): String {
    var total = 0
    for (i in 0 until 17) total += (TRANS[vin[i]] ?: 0) * WEIGHTS[i]
    val rem = total % 11
    // A remainder of 10 cannot fit in one digit, so it becomes X; for example, a total of 351
    // leaves 10.
    return if (rem == 10) "X" else rem.toString()
}

fun cleanVin(raw: String): String =
    raw.uppercase().replace(Regex("[ -]"), "")

fun modelYearFor(code: Char, todayYear: Int): Int? {
    val candidates = yearCycles(code.uppercaseChar()) ?: return null
    val usable = candidates.filter { it in 1980..(todayYear + 1) }
    if (usable.isEmpty()) return null
    val newest = usable.max()
    // Code A yields 1980 and 2010; with todayYear 2025 both fit and 2010 is returned, while digit
    // 1 keeps only 2001 because 2031 is past 2026.
    return if (usable.all { it == newest || newest - it == 30 }) newest else null
}

fun normalizeVin(raw: String?): ParsedVin? {
    val cleaned = cleanVin(raw ?: return null)
    if (cleaned.length != 17) return null
    if (cleaned.any { it !in VIN_CHARS }) return null
    return if (usesNorthAmericanCheck(cleaned)) {
        // Index 8 is compared with the computed digit; VINs outside this check get null instead of
        // a verdict.
        ParsedVin(cleaned, cleaned[8].toString() == checkDigitValue(cleaned), "north_america")
    } else {
        ParsedVin(cleaned, null, "not_applicable")
    }
}

@Throws(ElmError::class)
fun stampCheckDigit(body: String): String {
    val cleaned = cleanVin(body)
    // TRANS omits I, O and Q, so those letters are rejected like any other illegal character.
    if (cleaned.length != 17 || cleaned.any { it !in TRANS }) {
        throw ElmError("VIN body must be 17 legal characters")
    }
    val chars = cleaned.toCharArray()
    chars[8] = '0'
    chars[8] = checkDigitValue(String(chars))[0]
    return String(chars)
}

fun usesNorthAmericanCheck(vin: String): Boolean = vin[0] in "12345"

// Both 30-year cycles a model-year code can stand for.
private fun yearCycles(code: Char): List<Int>? {
    val i = YEAR_LETTERS.indexOf(code)
    if (i >= 0) return listOf(1980 + i, 2010 + i)
    if (code in '1'..'9') return listOf(2001 + (code - '1'), 2031 + (code - '1'))
    return null
}
