// STAND-IN (a device): serves the simulated ELM327 adapter over TCP on 127.0.0.1, the way a Wi-Fi
// ELM327 serves its port. It is not the app's code. Start it alone with:
//   mvn -B -q test-compile exec:java -Dexec.classpathScope=test \
//       -Dexec.mainClass=stubs.adapter.SimulatedAdapterServer -Dexec.arguments=35000
package stubs.adapter

import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Listens on 127.0.0.1:[port] (0 = any free port; [port] then tells which). Each connection gets
 * its own adapter session over the shared [car] ([SimulatedElm327.receive]).
 */
class SimulatedAdapterServer(val car: SimulatedCar = SimulatedCar(), port: Int = 35000) : Closeable {
    private val server = ServerSocket(port, 8, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true, name = "simulated-elm327") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true, name = "simulated-elm327-client") { serve(client) }
            }
        }
    }

    private fun serve(client: Socket) = client.use {
        // Each connection starts a new session with default AT settings over the shared car,
        // whereas a real Wi-Fi adapter bridges every connection to one ELM327 that keeps its
        // settings.
        SimulatedElm327(car).serve(it.getInputStream().buffered(), it.getOutputStream())
    }

    override fun close() = server.close()

    companion object {
        /** `main [port]`: serves a simulated car until the process is stopped; port 35000 by default. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = SimulatedAdapterServer(SimulatedCar(), args.firstOrNull()?.toInt() ?: 35000)
            println("Simulated ELM327 adapter on 127.0.0.1:${server.port} (VIN ${server.car.vin})")
            while (true) Thread.sleep(60_000)
        }
    }
}
