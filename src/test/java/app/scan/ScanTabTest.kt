package app.scan

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertTextContains
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.auth.SessionStore
import app.auth.StoredSession
import app.garage.ApiFactory
import app.garage.ApiMapper
import app.garage.AppHttp
import app.garage.Success
import app.scan2.ScanScreen
import app.scan2.searchReaders
import java.io.File
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.data.Store
import net.mivalin.elmbridge.data.sync.ScanQueueGraph
import net.mivalin.elmbridge.obd.ScanPlanFactory
import net.mivalin.elmbridge.obd.runReadScan
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.adapter.SimulatedAdapterServer
import stubs.adapter.SimulatedCar
import stubs.server.WorkshopServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScanTabTest {
    private class MemoryStore : SessionStore {
        var session: StoredSession? = null
        override fun read() = session
        override fun write(session: StoredSession) { this.session = session }
        override fun clear() { session = null }
    }

    @get:Rule(order = 0)
    val registered = object : org.junit.rules.ExternalResource() {
        override fun before() {
            org.robolectric.Shadows.shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
                .addActivityIfNotPresent(android.content.ComponentName(ApplicationProvider.getApplicationContext<Context>(), androidx.activity.ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val rule = createComposeRule()

    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = WorkshopServer()
    private val adapter = SimulatedAdapterServer(SimulatedCar(), 0)
    private lateinit var http: AppHttp

    @Before
    fun setUp(): Unit = runBlocking {
        val url = server.start()
        http = AppHttp({ url }, MemoryStore(), { "dev-scan" }, { "en" })
        val factory = ApiFactory(http)
        ApiMapper.sessionCache = factory
        ApiMapper.customerCache = factory
        ApiMapper.vehicleCache = factory
        assertTrue(ApiMapper.authApi().login("sami@workshop.test", "bay-one-2024", "dev-scan", "Bay phone", false) is Success)
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        ScanQueueGraph.install(ctx)
    }

    @After
    fun tearDown() {
        adapter.close()
        ScanQueueGraph.reset()
        WorkManagerTestInitHelper.closeWorkDatabase()
        server.stop()
    }

    @Test
    fun aCarFromTodaysBayIsReadOverWifi() {
        val repo = ScanRepository(BayTodayLoader(http), { q -> searchReaders(ApiMapper.searchApi(), q) }, { null }, ScanStore(File(ctx.filesDir, "scan-bay.json")))
        val store = Store(ctx)
        rule.setContent {
            ScanScreen(
                null, null, repo, ScanQueueGraph.saver(), ScanPrefs(ctx), BluetoothReaderChecker(ctx), emptyList(),
                TransportCoroutine { t -> runReadScan(t, plan = ScanPlanFactory.forStore(store)) }, null, {},
            )
        }
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag("scan-car-3")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("scan-car-3").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag("scan-wifi")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("scan-wifi").performTextReplacement("127.0.0.1:${adapter.port}")
        rule.onNodeWithTag("reader-wifi").performClick()
        rule.waitUntil(60_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag("scan-vin")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("scan-vin").assertTextContains(adapter.car.vin, substring = true)
        rule.onNodeWithTag("scan-fault-0").assertExists()
        val work = androidx.work.WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("scan_uploads").get().single()
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(work.id)
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag("scan-attach-photo")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("scan-save").assertTextContains("Saved to", substring = true)
        val shot = File(ctx.filesDir, "shot.png")
        val bmp = android.graphics.Bitmap.createBitmap(3000, 2000, android.graphics.Bitmap.Config.ARGB_8888)
        shot.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val jpeg = scanPhotoJpeg(ctx, android.net.Uri.fromFile(shot))!!
        val back = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        println("PHOTO " + jpeg.size + " " + back.width + "x" + back.height)
    }
}
