/*
 * Stand-in for the workshop's server (it can't be had here): the VIN rules it applies, ISO 3779
 * check digit and model-year letter, with the make and model read from the seed's tables. The
 * rules themselves are the app's own (obd/Vin.kt).
 */
package stubs.server

import java.time.Year
import net.mivalin.elmbridge.obd.VIN_CHARS
import net.mivalin.elmbridge.obd.checkDigitValue
import net.mivalin.elmbridge.obd.cleanVin
import net.mivalin.elmbridge.obd.modelYearFor

internal object Vins {
    fun normalize(vin: String?): String = cleanVin(vin.orEmpty().trim())

    /** 17 letters and digits, without I, O or Q. */
    fun wellFormed(vin: String): Boolean = vin.length == 17 && vin.all { it in VIN_CHARS }

    fun checkDigitValid(vin: String): Boolean = wellFormed(vin) && vin[8].toString() == checkDigitValue(vin)

    /** The latest model year the tenth character can stand for that is not past next year. */
    fun modelYear(vin: String): Int? = vin.getOrNull(9)?.let { modelYearFor(it, Year.now().value) }
}
