/*
 * The app's start on this machine (the README's start command), not a test. Android is not here,
 * so Robolectric hosts the app: this boots BridgeApp and MainActivity the way Android starts them,
 * with the stand-in workshop server and the simulated ELM327 adapter from stubs/ running and the
 * app pointed at them by its own settings (the desk URL, the Wi-Fi reader's host and port), then
 * saves what the first screen shows to target/start-screen.png.
 */
package stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.scan.ReaderChoice
import app.scan.ReaderType
import app.scan.ScanPrefs
import java.io.File
import kotlin.system.exitProcess
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.adapter.SimulatedAdapterServer
import stubs.server.WorkshopServer

/** `main [server port] [adapter port]`: runs [StartApp] once and reports where the screenshot went. */
fun main(args: Array<String>) {
    // Robolectric loads StartApp in its own class loader: the ports go over as system properties.
    args.getOrNull(0)?.let { System.setProperty("start.serverPort", it) }
    args.getOrNull(1)?.let { System.setProperty("start.adapterPort", it) }
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val server = WorkshopServer()
        val adapter = SimulatedAdapterServer(port = Integer.getInteger("start.adapterPort", 0))
        try {
            val app = ApplicationProvider.getApplicationContext<BridgeApp>()
            app.store.deskUrl = server.start(Integer.getInteger("start.serverPort", 0))
            app.store.touch()
            System.setProperty("elmbridge.updateFeed", "${app.store.deskUrl}/downloads/version.json")
            val reader = ReaderChoice(ReaderType.Wifi, "127.0.0.1:${adapter.port}", "Simulated ELM327")
            ScanPrefs(app).run { saveChoice(reader); saveDefaultChoice(reader) }
            println("Workshop server: ${app.store.deskUrl}; simulated adapter (Wi-Fi reader): ${reader.address}")
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                shadowOf(Looper.getMainLooper()).idle()
                scenario.onActivity { activity ->
                    val root = activity.window.decorView.rootView
                    val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(shot))
                    val file = File("target/start-screen.png")
                    file.parentFile.mkdirs()
                    file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("First screen (${root.width}x${root.height}) saved to ${file.absolutePath}")
                }
            }
        } finally {
            adapter.close()
            server.stop()
        }
    }
}
