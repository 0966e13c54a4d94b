/*
 * Reads the vehicle odometer over an Elm327 link from the odometer-reporting commands of a signal
 * pack. A command counts as one when a signal's name or id matches a case-sensitive pattern.
 * readOdometer reads these commands through readPackSignals and keeps rows only from the four
 * highest-frequency ones. It then converts miles to km, drops implausible values and returns the
 * largest. Failures other than LinkLost come back as an OdometerReading with a null km and a note.
 */
package net.mivalin.elmbridge.obd

// Read the odometer from a signal pack.

const val MAX_ODOMETER_KM: Double = 1_500_000.0

private val ODO_NAME = "odometer|mileage|ODO\\b".toRegex()

fun SignalCommand.reportsOdometer(): Boolean =
    signals.any { ODO_NAME.containsMatchIn(it.name) || ODO_NAME.containsMatchIn(it.id) }

// The odometer-reporting commands in the pack, highest frequency first.
fun odometerCommands(pack: SignalPack, limit: Int = 4): List<SignalCommand> =
    pack.commands.filter { it.reportsOdometer() }
        .sortedByDescending { it.freq }
        .take(limit)

fun readOdometer(
    elm: Elm327,
    pack: SignalPack?,
    perCommandTimeout: Double = 2.5,
    budgetSeconds: Double = 8.0,
): OdometerReading {
    if (pack == null) return OdometerReading(null, "", "No signal pack for this vehicle.")
    val cmds = odometerCommands(pack)
    if (cmds.isEmpty()) return OdometerReading(null, "", "This vehicle's pack has no odometer signal.")
    // Rows are matched by command and upper-cased header, so only answers from the chosen commands
    // count.
    val wanted = cmds.map { "${it.command()}@${it.header.uppercase()}" }.toSet()

    val read = try {
        // Only odometer-reporting commands are read, not the whole pack.
        readPackSignals(elm, pack, pack.commands.size, perCommandTimeout, budgetSeconds) { it.reportsOdometer() }
    } catch (e: LinkLost) {
        // Link loss goes on to the caller instead of becoming a note.
        throw e
    } catch (e: Exception) {
        return OdometerReading(null, "", "The odometer could not be read: ${e.message}")
    }

    val readings: List<Triple<String, Double, String>> = read.rows
        .filter { "${it["cmd"]?.toString() ?: ""}@${(it["header"]?.toString() ?: "").uppercase()}" in wanted }
        .filter { it["value"] != null && it["error"] == null }
        .mapNotNull { row ->
            val n = row["value"] as? Number ?: return@mapNotNull null
            var km = n.toDouble()
            // For example, 100,000 miles becomes 160,934.4 km.
            if ((row["unit"]?.toString() ?: "").equals("miles", ignoreCase = true)) km *= 1.609344
            Triple("${row["name"]} · ${row["cmd"]} · ${row["header"]}", km, row["value"].toString())
        }

    // Zero, negative values and values at or above MAX_ODOMETER_KM are discarded.
    val plausible = readings.filter { it.second > 0 && it.second < MAX_ODOMETER_KM }
    if (plausible.isEmpty()) {
        return OdometerReading(null, "", "The car did not answer its odometer signal (${cmds.first().command()}).")
    }
    // Highest plausible reading wins.
    val best = plausible.maxByOrNull { it.second }!!
    // toInt truncates, so 160934.4 gives 160934.
    return OdometerReading(best.second.toInt(), best.first)
}
