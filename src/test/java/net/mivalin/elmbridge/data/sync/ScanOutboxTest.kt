/*
 * Runs the scan outbox as ScanQueueGraph.install wires it. A scan saved through the saver is
 * queued in the local database, UploadScheduler enqueues unique work for it, and ScanUploadWorker
 * uploads queued rows through the API that useApi points at a WorkshopServer. setUp must bind the
 * API and sign in before installing the graph. WorkManager is initialised for tests with a
 * SynchronousExecutor, so work runs on the calling thread, and tearDown undoes these steps in
 * reverse. The tests cover an upload, retries ending in a failed state, a rejection that does not
 * block later rows, and the offline customer cache.
 */
package net.mivalin.elmbridge.data.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.garage.ApiMapper
import app.garage.MemorySessionStore
import app.garage.Success
import app.garage.signInApi
import app.garage.useApi
import app.scan.Failed
import app.scan.Queued
import app.scan.Rejected
import app.scan.SavedServerScanId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.data.local.openAutoraDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.WorkshopServer

/** The scan outbox as BridgeApp installs it (ScanQueueGraph), uploading to the stand-in workshop server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScanOutboxTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = WorkshopServer()
    private lateinit var url: String
    /**
     * Holds the signed-in session; tests pass a fresh, empty MemorySessionStore instead to act
     * signed out.
     */
    private val session = MemorySessionStore()

    /** A read of vehicle 2 (the Corolla) as the scan screen saves it. */
    private val corollaScan = """{"vin":"JTDBR32E820055467","mil":true,"dtcs":[{"code":"P0420","status":"stored"}],"mileage_km":242000}"""

    @Before
    fun setUp(): Unit = runBlocking {
        url = server.start()
        // useApi binds the API client to the server's URL, this session and the device name
        // "dev-outbox". signInApi then fills the session.
        useApi(url, session, "dev-outbox")
        assertTrue(signInApi("dev-outbox") is Success)
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        ScanQueueGraph.install(ctx)
    }

    @After
    fun tearDown() {
        ScanQueueGraph.reset()
        WorkManagerTestInitHelper.closeWorkDatabase()
        server.stop()
    }

    /**
     * Reads the raw outbox row, which carries attempts, state, errorCode and savedTo that the
     * saver's status leaves out. The !! fails the test if the row is missing.
     */
    private suspend fun row(localId: Long) = SyncGraph.queue!!.observe(localId).first()!!

    /**
     * Runs one worker pass directly, without WorkManager's constraints or backoff.
     */
    private fun runWorker() = TestListenableWorkerBuilder<ScanUploadWorker>(ctx).build().doWork()

    @Test
    fun aSavedScanWaitsInTheOutboxUntilTheWorkerUploadsIt(): Unit = runBlocking {
        val saver = ScanQueueGraph.saver()
        val localId = saver.enqueue(2, corollaScan)
        assertEquals(Queued, saver.observe(localId).first())
        // Saving only queues the scan; nothing has reached the server's scan endpoint yet.
        assertEquals(0, server.requests.count { it == "POST /api/app/scans" })

        val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(UploadScheduler.WORK_NAME).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The work is held back by its constraints. Marking them met runs it at once on the
        // synchronous executor, so its state is already SUCCEEDED on the next line.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(work.id)
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(ctx).getWorkInfoById(work.id).get()!!.state)

        val saved = saver.observe(localId).first() as SavedServerScanId
        val done = row(localId)
        assertEquals(PendingScan.DONE, done.state)
        // savedTo holds the label of the vehicle the server filed the scan to.
        assertEquals("Toyota Corolla", done.savedTo)
        // The server's history for vehicle 2 lists the uploaded scan first, with its one DTC
        // counted as a fault.
        val history = (ApiMapper.api().history(2, 1, 25) as Success).value.items
        assertEquals(saved.serverScanId, history.first().id)
        assertEquals(1, history.first().faultCount)
        // The worker's foreground notification posts on the "scan_uploads" channel.
        assertEquals("scan_uploads", TestListenableWorkerBuilder<ScanUploadWorker>(ctx).build().getForegroundInfo().notification.channelId)
    }

    @Test
    fun failedUploadsAreRetriedFourTimesThenMarkedFailed(): Unit = runBlocking {
        val saver = ScanQueueGraph.saver()
        val localId = saver.enqueue(2, corollaScan)

        // Signed out: the row waits, uncounted, and the run ends without a backoff.
        useApi(url, MemorySessionStore(), "dev-outbox")
        // With no session, the pass returns success rather than retry and leaves attempts at 0.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(Queued, saver.observe(localId).first())
        assertEquals(0, row(localId).attempts)

        useApi(url, session, "dev-outbox")
        // With the server gone, every pass fails. Passes 1 to 4 each return retry and raise
        // attempts to 1, 2, 3 and 4, while the status stays Queued.
        server.stop()
        for (attempt in 1..4) {
            assertEquals(ListenableWorker.Result.retry(), runWorker())
            assertEquals(Queued, saver.observe(localId).first())
            assertEquals(attempt, row(localId).attempts)
        }
        // The fifth pass finds the limit reached. It marks the row FAILED with its last error code
        // and 4 attempts, and returns success so WorkManager stops retrying.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(Failed(row(localId).errorCode!!, 4), saver.observe(localId).first())
        assertEquals(PendingScan.FAILED, row(localId).state)
    }

    @Test
    fun aCarThatIsAnotherVehicleIsRejectedWithThatVehiclesLabel(): Unit = runBlocking {
        val saver = ScanQueueGraph.saver()
        // Read on vehicle 3's tab, but the VIN is vehicle 1's ("Family car").
        val localId = saver.enqueue(3, """{"vin":"1HGCM82633A004352","mil":false,"dtcs":[]}""")
        val next = saver.enqueue(2, corollaScan)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        // The server refuses the VIN as already in use and names the other vehicle's label, which
        // the row keeps.
        assertEquals(Rejected("vin_in_use", "Family car"), saver.observe(localId).first())
        assertEquals(PendingScan.REJECTED, row(localId).state)
        // One rejected row does not end the pass for the rows queued after it.
        assertTrue("the rows behind it still go", saver.observe(next).first() is SavedServerScanId)
    }

    @Test
    fun customerListIsServedFromTheCacheWhenTheServerIsGone(): Unit = runBlocking {
        // Builds a repository over the same database and the API clients that ApiMapper holds
        // after useApi.
        val repo = CacheRepository(openAutoraDb(ctx), ApiMapper.searchApi(), ApiMapper.api())
        val online = repo.customers().toList()
        // customers() first emits the cached list, which is empty on a fresh database, then the
        // three customers fetched from the server.
        assertEquals(listOf(0, 3), online.map { it.size })
        val detail = repo.customer(1).toList().last()!!
        assertEquals(listOf("1234 ABD"), detail.vehicles.map { it.plate })

        assertEquals("Prefers morning visits.", detail.notes)

        server.stop()
        // Offline, the flow emits once: the cached list, equal by names and plates to the last
        // online list.
        val offline = repo.customers().toList().single()
        assertEquals(online.last().map { it.name to it.plates }, offline.map { it.name to it.plates })
        // The cached customer detail comes back as a single emission, equal to the detail fetched
        // online.
        assertEquals(listOf(detail), repo.customer(1).toList())
    }
}
