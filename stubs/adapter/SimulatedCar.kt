// STAND-IN (a device): a simulated car for the simulated ELM327 adapter. It is not the app's code
// and no real car's data: its ECUs answer OBD-II requests from a small state that moves with time.
package stubs.adapter

import kotlin.math.exp
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A 2018 sedan on CAN (11 bit, 500 kbaud): an engine ECU (7E0/7E8) with stored, pending and
 * permanent codes, a freeze frame, Mode 01 values that follow the clock and the speed, Mode 06
 * results and Mode 09 identity; a transmission ECU (7E1/7E9); a module at 7E2 that refuses the
 * DTC service; an instrument cluster (7C0/7C8) with two manufacturer DIDs. [drive] sets the speed
 * the car heads for.
 */
class SimulatedCar(
    val vin: String = "4T1B11HK9JU514260",
    startOdometerKm: Double = 84_213.4,
) {
    val stored = mutableListOf("P0301", "P0133")
    val pending = mutableListOf("P0171")
    /** Only drive cycles clear these; Mode 04 leaves them. */
    val permanent = mutableListOf("P0420")
    /** Freeze frame 0: the code that stored it, then Mode 01 data bytes per PID. */
    var freezeFrame: Pair<String, Map<Int, ByteArray>>? = "P0301" to linkedMapOf(
        0x04 to byteArrayOf(0xC7.toByte()), 0x05 to byteArrayOf(128.toByte()), 0x06 to byteArrayOf(0x86.toByte()),
        0x0C to byteArrayOf(0x26, 0x48), 0x0D to byteArrayOf(62), 0x0F to byteArrayOf(71),
        0x11 to byteArrayOf(0x57),
    )
        private set

    private val started = System.nanoTime()
    private var last = started
    private var speed = 0.0
    private var target = 0.0
    private var rate = 12.5
    private var odometer = startOdometerKm
    private var sinceClearKm = 412.0
    private var clearedAt = started - 5_400_000_000_000L
    private var milKm = 37.0
    private var monitorsDone = true

    /** Head for [targetKmh] at [kmhPerSecond] (0-100 km/h in 8 s by default). */
    @Synchronized
    fun drive(targetKmh: Double, kmhPerSecond: Double = 12.5) {
        update()
        target = targetKmh.coerceIn(0.0, 250.0)
        rate = kmhPerSecond
    }

    @Synchronized
    fun speedKmh(): Double = update().let { speed }

    @Synchronized
    fun odometerKm(): Double = update().let { odometer }

    /** Mode 04: stored and pending codes, the freeze frame and the monitor results go. */
    @Synchronized
    fun clearCodes() {
        stored.clear(); pending.clear(); freezeFrame = null
        monitorsDone = false; sinceClearKm = 0.0; milKm = 0.0; clearedAt = System.nanoTime()
    }

    private fun update() {
        val now = System.nanoTime()
        val dt = (now - last) / 1e9
        last = now
        val before = speed
        speed = if (speed < target) min(target, speed + rate * dt) else maxOf(target, speed - rate * dt)
        val km = (before + speed) / 2 * dt / 3600
        odometer += km; sinceClearKm += km
        if (stored.isNotEmpty()) milKm += km
    }

    private fun seconds() = (System.nanoTime() - started) / 1e9

    /** Mode 01 data bytes (after `41 <pid>`), or null for a PID this car does not report. */
    @Synchronized
    fun mode01(pid: Int): ByteArray? {
        update()
        val t = seconds()
        val accelerating = speed < target
        val rpm = if (speed < 1 && !accelerating) 750 + 15 * sin(t) else min(6000.0, 900 + speed * 22 + if (accelerating) 900 else 0)
        val coolant = 90 - 62 * exp(-t / 120)
        val load = if (accelerating) 72.0 else 21 + speed * 0.15
        return when (pid) {
            0x01 -> byteArrayOf(((if (stored.isEmpty()) 0 else 0x80) or stored.size).toByte(), 0x07, 0xE5.toByte(), (if (monitorsDone) 0x04 else 0xE5).toByte())
            0x03 -> byteArrayOf((if (coolant < 70) 1 else 2).toByte(), 0)
            0x04 -> byte(load * 255 / 100)
            0x05 -> byte(coolant + 40)
            0x06 -> byte(128 + 2.5 * sin(t / 3) * 128 / 100)
            // PIDs 07, 33 and 46 return the same bytes on every call, where a real ECU reports
            // what its sensors currently read.
            0x07 -> byte(128 + 6.3 * 128 / 100)
            0x0B -> byte(if (accelerating) 92.0 else 31 + speed * 0.2)
            0x0C -> word(rpm * 4)
            0x0D -> byte(speed)
            0x0E -> byte((12 + 2 * sin(t)) * 2 + 128)
            0x0F -> byte(31 + 2 * sin(t / 60) + 40)
            0x10 -> word(rpm * load / 20)
            0x11 -> byte((if (accelerating) 45.0 else 14 + speed * 0.1) * 255 / 100)
            0x1C -> byteArrayOf(1)
            // Run time counts from when this object was built and never restarts, because the
            // engine here is never switched off. A real ECU counts from each engine start.
            0x1F -> word(t)
            0x21 -> word(milKm)
            0x2F -> byte((62 - t * 0.001) * 255 / 100)
            0x31 -> word(sinceClearKm)
            0x33 -> byteArrayOf(101)
            0x42 -> word((14.1 + 0.05 * sin(t)) * 1000)
            0x46 -> byte(29.0 + 40)
            0x4E -> word((System.nanoTime() - clearedAt) / 6e10)
            0x51 -> byteArrayOf(1)
            0x5C -> byte(coolant + 4 + 40)
            0x5E -> word(rpm * load / 2500 * 20)
            0xA6 -> (odometer * 10).toLong().let { v -> ByteArray(4) { ((v shr (24 - 8 * it)) and 0xFF).toByte() } }
            else -> null
        }
    }

    /** Engine Mode 06 results: MID to 8-byte test records (TID, unit, value, minimum, maximum). */
    @Synchronized
    fun mode06(): Map<Int, List<ByteArray>> = linkedMapOf(
        0x01 to listOf(test(0x01, 0x0A, 3686, 3277, 0xFFFF), test(0x02, 0x0A, 820, 0, 1229)),
        0x21 to listOf(test(0x80, 0x01, if (permanent.isEmpty()) 180 else 92, 150, 0xFFFF)),
        0xA2 to listOf(test(0x0B, 0x01, if (stored.contains("P0301")) 57 else 0, 0, 40)),
    )

    /** Cluster DIDs at 7C0: 1001 odometer (3 bytes, km), 1002 fuel level (1 byte, 255 = full). */
    @Synchronized
    fun clusterDid(did: Int): ByteArray? = when (did) {
        0x1001 -> odometerKm().toInt().let { byteArrayOf((it shr 16).toByte(), (it shr 8).toByte(), it.toByte()) }
        0x1002 -> byte((62 - seconds() * 0.001) * 255 / 100)
        else -> null
    }

    private fun test(tid: Int, unit: Int, value: Int, min: Int, max: Int) =
        byteArrayOf(tid.toByte(), unit.toByte()) + word(value.toDouble()) + word(min.toDouble()) + word(max.toDouble())

    private fun byte(v: Double) = byteArrayOf(v.roundToInt().coerceIn(0, 255).toByte())

    private fun word(v: Double) = v.roundToInt().coerceIn(0, 0xFFFF).let { byteArrayOf((it shr 8).toByte(), it.toByte()) }
}
