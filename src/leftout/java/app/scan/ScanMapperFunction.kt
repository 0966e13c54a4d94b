/*
 * Maps one argument to one result, with the mapping chosen by the integer kind given at
 * construction. Most kinds cast the argument to the type they expect, so a mismatched argument
 * throws ClassCastException. Kinds 12 to 21, apart from 19, return ReaderUiState copies with
 * status, message or readings replaced, while 25, 26, 28 and every unlisted kind turn string-keyed
 * maps into API objects.
 */
package app.scan

import app.api.VehicleRef
import app.api.VinLookup
import app.api.intOrNull
import app.api.longOrNull
import app.api.parseCustomer
import app.api.parseUser
import app.api.parseVehicle
import app.api.stringOrNull
import app.reader.ReaderUiState
import kotlin.random.Random
import net.mivalin.elmbridge.data.LogExport
import net.mivalin.elmbridge.data.local.PendingScanDao_Impl
import net.mivalin.elmbridge.obd.SignalCommand
import net.mivalin.elmbridge.obd.isReadable
import net.mivalin.elmbridge.obd.matchesOdometer
import net.mivalin.elmbridge.obd.parseVehicleId
import net.mivalin.elmbridge.obd.sessionLabel

class ScanMapperFunction(private val kind: Int) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> (value as ReaderDevice).address
        1 -> (value as ReaderDevice).name
        // Random id of at least 65536.
        2 -> Random.nextInt(2147418112) + 65536
        3 -> value == null
        // Safe cast: any other value, or null, yields null instead of throwing.
        4 -> value as? h9.t_2
        5 -> LogExport.describe(value)
        6 -> PendingScanDao_Impl.readPending(value as o5.a_2)
        7 -> PendingScanDao_Impl.writePending(value as o5.a_2)
        8 -> matchesOdometer(value as SignalCommand)
        9 -> sessionLabel(value as Int)
        10 -> isReadable(value as SignalCommand)
        11 -> parseVehicleId(value as String)
        12 -> (value as ReaderUiState).copy(
            message = "Vehicle speed was not reported by this ECU.",
            speedReading = "not read",
            distanceReading = "not read",
        )
        13 -> (value as ReaderUiState).copy(vehicleRead = false)
        14 -> (value as ReaderUiState).copy(status = "Clearing codes", message = "")
        15 -> (value as ReaderUiState).copy(
            status = "Measuring",
            message = "",
            speedReading = "",
            distanceReading = "",
        )
        16 -> (value as ReaderUiState).copy(status = "Reading the car", message = "")
        17 -> (value as ReaderUiState).copy(status = "Scanning", message = "")
        18 -> (value as ReaderUiState).copy(status = "", message = "Bluetooth scan permission was denied.")
        19 -> {
            val command = value as SignalCommand
            // False when the command carries no signals; true as soon as one path begins with
            // either prefix.
            command.signals.any { it.path.startsWith("Movement") || it.path.startsWith("Trips") }
        }
        20 -> (value as ReaderUiState).copy(status = "Reading the car", message = "")
        21 -> (value as ReaderUiState).copy(
            vinReading = "not read",
            odometerReading = "not read",
            engineReading = "not read",
            vehicleRead = true,
        )
        22, 23, 24, 27 -> Unit
        25 -> {
            val map = value as Map<String, Any?>
            // A missing or non-map user entry falls back to an empty map, so parseUser always
            // receives a map.
            val user = map["user"] as? Map<String, Any?>
            parseUser(user ?: emptyMap())
        }
        26 -> parseCustomer(value as Map<String, Any?>, null)
        28 -> parseVehicle(value as Map<String, Any?>)
        else -> {
            val map = value as Map<String, Any?>
            val existing = map["existing_vehicle"] as? Map<String, Any?>
            // check_digit_valid counts only when it is the Boolean true, so a string "true" gives
            // false; a present existing_vehicle map becomes a VehicleRef whose id falls back to 0
            // when longOrNull yields null.
            VinLookup(
                stringOrNull(map["vin"]),
                map["check_digit_valid"] == true,
                stringOrNull(map["source"]),
                intOrNull(map["year"]),
                stringOrNull(map["make"]),
                stringOrNull(map["model"]),
                stringOrNull(map["manufacturer"]),
                existing?.let { VehicleRef(longOrNull(it["id"]) ?: 0L, longOrNull(it["customer_id"])) },
            )
        }
    }
}
