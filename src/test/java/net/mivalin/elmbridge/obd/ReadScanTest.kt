/*
 * Drives the app's read scan and code clear end to end. The Wi-Fi transport connects over loopback
 * TCP to a simulated ELM327 adapter, and the tests check the report maps that come back, field by
 * field. Code descriptions are loaded from the app's assets before each test, and the adapter's
 * socket closes after it. The clear test scans again over the same connection once the clear is
 * done.
 */
package net.mivalin.elmbridge.obd

import elm.transport.TransportFactory
import java.io.File
import java.util.zip.GZIPInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.adapter.SimulatedAdapterServer
import stubs.adapter.SimulatedCar

/** A whole read, a clear and a VIN read against the simulated adapter, over the app's own transports. */
class ReadScanTest {
    companion object {
        private const val VIN = "4T1B11HK9JU514260"
        /**
         * Paths resolve against the working directory, so these tests must run from the module
         * root.
         */
        private fun asset(path: String) = File("src/main/assets/$path")
    }

    /**
     * Port 0 lets the system pick a free port, which is read back through server.port. JUnit
     * builds a new instance for each test, so each test starts with a fresh car and its full set
     * of codes.
     */
    private val server = SimulatedAdapterServer(SimulatedCar(VIN), 0)

    @Before
    fun loadCodeTexts() = Dtc.loadSpecific(asset("dtc_specific.json").readText())

    @After
    fun stop() = server.close()

    /** The plan for a confirmed 2018 Toyota Camry: the catalog's expected PIDs and its signal pack. */
    private fun camryPlan(): ReadPlan {
        // first() fails the test if the manifest has no pack for this car.
        val entry = SignalPacks.pick(SignalPacks.manifest(asset("signals/manifest.json").readText()), "Toyota", "Camry", 2018).first()
        val pack = SignalPacks.parse(GZIPInputStream(asset(entry.file).inputStream()).bufferedReader().readText())
        return ReadPlan(expectedPids = ExpectedSensors.pids("Toyota", "Camry", 2018).orEmpty(), pack = pack)
    }

    /**
     * Maps each code to [status, description]. A code that appears twice keeps only its last
     * entry.
     */
    @Suppress("UNCHECKED_CAST")
    private fun codes(scan: Map<String, Any?>) =
        (scan["dtcs"] as List<Map<String, Any?>>).associate { it["code"] to listOf(it["status"], it["description"]) }

    @Test
    fun readScanOverWifiReportsTheCar() {
        val transport = TransportFactory.connectWifi(server.port, "127.0.0.1")
        try {
            val scan = runReadScan(transport, plan = camryPlan())
            assertEquals(VIN, scan["vin"])
            assertEquals(true, scan["vin_check_digit_valid"])
            assertEquals("6", scan["protocol_id"])
            assertEquals(
                mapOf(
                    "P0301" to listOf("stored", "Cylinder 1 misfire detected"),
                    "P0133" to listOf("stored", "Oxygen sensor slow response, bank 1 sensor 1"),
                    "P0171" to listOf("pending", "System too lean, bank 1"),
                    "P0420" to listOf("permanent", "Catalyst system efficiency below threshold, bank 1"),
                ),
                codes(scan),
            )
            assertEquals(true, scan["mil"])
            // The count comes from the Mode 01 status, which the car builds from stored codes
            // only. That is why it is 2 although four codes are listed.
            assertEquals(2, scan["dtc_count"])
            val monitors = (scan["readiness"] as Map<*, *>)["monitors"] as List<Map<*, *>>
            val byName = monitors.associateBy { it["name"] }
            assertEquals(true, byName["Catalyst"]!!["ready"])
            assertEquals(false, byName["Evaporative system"]!!["ready"])
            assertEquals(false, byName["Secondary air system"]!!["supported"])

            val frame = scan["freeze_frame"] as Map<*, *>
            assertEquals("P0301", frame["dtc"])
            val framePids = (frame["pid_snapshot"] as List<Map<*, *>>).associate { it["pid"] to it["value"] }
            assertEquals(2450, framePids["0C"])
            assertEquals(62, framePids["0D"])
            assertEquals(88, framePids["05"])

            // The value 57 is above the maximum of 40 while P0301 is stored. MID 01 has two tests
            // and MIDs 21 and A2 have one each, which gives four results.
            val misfire = (scan["mode06"] as List<Map<*, *>>).single { it["mid"] == "A2" }
            assertEquals(57, misfire["value"])
            assertEquals(40, misfire["maximum"])
            assertEquals(4, (scan["mode06"] as List<*>).size)

            // The car starts at 84,213.4 km and never moves, since nothing here calls drive.
            val odometer = (scan["odometer_km"] as Number).toDouble()
            assertTrue(odometer in 84_213.0..84_214.0)
            assertEquals("mode 01 · PID A6", scan["odometer_source"])
            assertEquals("Gasoline", scan["fuel_type"])
            assertEquals(listOf("34D1C2A0", "A8F0B17C"), scan["calibration_ids"])
            assertEquals("ECM-EngineControl", scan["ecu_name"])
            assertEquals("Ignition cycles", ((scan["ipt"] as List<Map<*, *>>)[1])["name"])
            assertEquals(listOf("7E8", "7E9"), scan["responding_ecus"])
            assertEquals(
                listOf("answered", "answered", "not_equipped", "no_answer"),
                (scan["modules"] as List<Map<*, *>>).take(4).map { it["state"] },
            )
            val signals = (scan["signals"] as List<Map<*, *>>).associate { it["id"] to it["value"] }
            // This is whole km, as the cluster's odometer DID reports them, while PID A6 keeps the
            // tenth.
            assertEquals(84_213.0, signals["CAMRY_ODO"])
        } finally {
            transport.close()
        }
    }

    @Test
    fun clearOverWifiEmptiesStoredAndPendingCodes() {
        val transport = TransportFactory.connectWifi(server.port, "127.0.0.1")
        try {
            // The car's Mode 04 empties stored and pending codes, the freeze frame and the monitor
            // results. Permanent codes stay.
            val cleared = runClear(transport, confirm = true, reason = "Misfire repaired", userId = 7)
            assertEquals(true, cleared["ok"])
            assertEquals(VIN, cleared["vin"])

            val after = runReadScan(transport, plan = camryPlan())
            assertEquals(mapOf("P0420" to listOf("permanent", "Catalyst system efficiency below threshold, bank 1")), codes(after))
            assertEquals(false, after["mil"])
            // No freeze frame is left, so Mode 02 gets no answer.
            assertNull(after["freeze_frame"])
            val afterMonitors = ((after["readiness"] as Map<*, *>)["monitors"] as List<Map<*, *>>).associateBy { it["name"] }
            assertFalse(afterMonitors["Catalyst"]!!["ready"] as Boolean)
        } finally {
            transport.close()
        }
    }
}
