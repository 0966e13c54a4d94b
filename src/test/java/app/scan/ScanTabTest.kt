/*
 * Drives the scan tab end to end: each test starts the app signed in on the scan tab, then picks a
 * car and a reader. Wi-Fi reads go to a SimulatedAdapterServer on a local port, and results are
 * saved on the phone first. Uploads run only when goOnline tells WorkManager's test driver their
 * constraints are met; that is when server-side effects such as history, mileage or a VIN clash
 * appear. Failing readers are built from sockets that refuse or never answer. tearDown closes
 * whichever adapter the test ended with, then stops the app.
 */
package app.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.garage.ApiMapper
import app.garage.Success
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import net.mivalin.elmbridge.data.sync.UploadScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.adapter.SimulatedAdapterServer
import stubs.adapter.SimulatedCar

/**
 * The scan tab from the app's start, signed in: today's bay, the Wi-Fi reader pointed at the
 * simulated adapter on this machine, the result, its upload to the stand-in server and a photo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class ScanTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val driver = AppDriver(rule)
    /**
     * Port 0 lets the system choose a free port, and adapter.port gives the one chosen; this is a
     * var because one test swaps in a car with another VIN.
     */
    private var adapter = SimulatedAdapterServer(SimulatedCar(), 0)

    @Before
    fun setUp() {
        // The synchronous executor runs queued work on the calling thread, so uploads finish
        // inside goOnline.
        WorkManagerTestInitHelper.initializeTestWorkManager(driver.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        driver.start()
        driver.signInWithoutPin()
        driver.click("nav-scan")
    }

    @After
    fun tearDown() {
        adapter.close()
        driver.stop()
    }

    /**
     * The default wait is 10 s, while waits for a read pass 60 s.
     */
    private fun waitFor(tag: String, millis: Long = 10_000) = driver.waitFor(tag, millis)

    private fun tap(tag: String) = driver.tap(tag, 10_000)

    /** Picks the car, then the Wi-Fi reader at [port] on this machine. */
    private fun readOverWifi(car: Long, port: Int = adapter.port) {
        driver.click("scan-car-$car")
        waitFor("scan-wifi")
        // performTextReplacement overwrites any address already in the field.
        rule.onNodeWithTag("scan-wifi").performTextReplacement("127.0.0.1:$port")
        driver.click("reader-wifi")
    }

    /** Lets WorkManager run the waiting uploads, as it does once the phone is online. */
    private fun goOnline() {
        val online = WorkManagerTestInitHelper.getTestDriver(driver.app)!!
        // Releases only the work under the upload scheduler's unique name, marking each item's
        // constraints as met.
        WorkManager.getInstance(driver.app).getWorkInfosForUniqueWork(UploadScheduler.WORK_NAME).get().forEach { online.setAllConstraintsMet(it.id) }
    }

    @Test
    fun aCarOfTodaysBayIsReadUploadedTakesAPhotoAndIsListedOnItsPage() {
        readOverWifi(3)
        // 60 s covers the full exchange with the simulated adapter.
        waitFor("scan-vin", 60_000)
        rule.onNodeWithTag("scan-vin").assertTextContains(adapter.car.vin, substring = true)
        rule.onNodeWithTag("scan-fault-0").assert(hasAnyDescendant(hasText("P0301")))
        rule.onNodeWithTag("scan-res-summary").assert(hasAnyDescendant(hasText("Check engine light is on")))
        // Before goOnline the result exists only on the phone.
        rule.onNodeWithTag("scan-save").assertTextContains("Saved on the phone", substring = true)

        goOnline()
        waitFor("scan-attach-photo")
        rule.onNodeWithTag("scan-save").assertTextContains("Saved to Van 2", substring = true)
        val history = runBlocking { (ApiMapper.api().history(3, 1, 25) as Success).value.items }
        // The newest history entry is the upload just made, and its four faults match what the
        // simulated car reports.
        assertEquals(4, history.first().faultCount)

        val photo = File(driver.app.filesDir, "bay.png")
        // A 3000 by 2000 bitmap at quality 100 makes a large image file to attach.
        photo.outputStream().use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        driver.click("scan-attach-photo")
        val activity = shadowOf(rule.activity)
        // The attach button must start a GET_CONTENT picker for a result, which the test answers
        // with the file's URI.
        val picker = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("scan-photo-note")
        rule.onNodeWithTag("scan-photo-note").assertTextContains("Photo attached.")
        // The server log must show the photo posted under the uploaded scan's id.
        assertTrue("POST /api/app/scans/${history.first().id}/photos" in driver.server.requests)

        tap("scan-res-done")
        waitFor("scan-row-${history.first().id}")
    }

    @Test
    fun theResultIsSharedAndClearOpensAdvanced() {
        readOverWifi(3)
        waitFor("scan-res-share", 60_000)
        tap("scan-res-share")
        val text = driver.sharedText()
        // The shared text opens with the vehicle and plate, then the summary, then the first
        // fault's code and description.
        assertTrue(text, text.startsWith("Van 2 · 908 KTN\nCheck engine light is on\nP0301 — Cylinder 1 misfire"))

        tap("scan-res-clear")
        // After clearing, the offer to open Advanced leads to the hub's title.
        rule.onNode(hasText("Open Advanced tools")).performClick()
        waitFor("adv-title")
    }

    @Test
    fun anUnreachableReaderPortShowsItsError() {
        // The socket closes at once, leaving a port where nothing listens, so the connect is
        // refused.
        val port = ServerSocket(0).use { it.localPort }
        readOverWifi(3, port)
        waitFor("scan-failed")
        rule.onNodeWithTag("scan-reason").assertTextContains("WiFi connect failed to 127.0.0.1:$port", substring = true)
        // Wi-Fi needs no Bluetooth, so that step is skipped, and finding the reader is the step
        // that failed.
        rule.onAllNodesWithTag("scan-step-BLUETOOTH_ON-Skipped").assertCountEquals(1)
        rule.onAllNodesWithTag("scan-step-READER_FOUND-Failed").assertCountEquals(1)
    }

    @Test
    fun aReaderThatDoesNotAnswerShowsTheCommandItWaitsOnUntilStopped() {
        val silent = ServerSocket(0)
        // Accepts one connection and never writes, so the reader's first command gets no answer.
        thread(isDaemon = true) { runCatching { silent.accept() } }
        silent.use {
            readOverWifi(3, it.localPort)
            waitFor("scan-live-command")
            rule.onNodeWithTag("scan-progress-title").assertTextContains("Reading", substring = true)
            // The read shows 42% while it waits on its first command.
            rule.onNodeWithTag("scan-percent").assertTextContains("42%", substring = true)
            rule.onNodeWithTag("scan-live-command").assertTextContains("Sending ATZ", substring = true)
            waitFor("scan-waiting")
            // Stopping returns to the reader choice, where the Wi-Fi address field shows again.
            tap("scan-stop")
            waitFor("scan-wifi")
        }
    }

    @Test
    fun searchFindsACarOutsideTheBayAndTheLastReaderIsUsedAgain() {
        readOverWifi(3)
        waitFor("scan-vin", 60_000)
        tap("scan-to-bay")
        waitFor("scan-search")
        rule.onNodeWithTag("scan-search").performTextReplacement("Omar")
        // The car found by search is read at once.
        driver.click("scan-car-1")
        waitFor("scan-vin", 60_000)
        // There is no Wi-Fi field this time, because the last reader was reused without asking.
        rule.onAllNodesWithTag("scan-wifi").assertCountEquals(0)
        rule.onNodeWithTag("scan-context").assertTextContains("Family car", substring = true)
        val reader = ScanPrefs(driver.app).loadChoice()!!
        // The saved choice is the Wi-Fi reader at the address used in the first read.
        assertEquals(ReaderType.Wifi to "127.0.0.1:${adapter.port}", reader.kind to reader.address)
    }

    @Test
    fun aCamryShowsItsSignalPackCountsAndTheNextCarStartsWithoutTheLastMileage() {
        val camry = runBlocking {
            // Registers a vehicle for customer 2 with the simulated car's VIN, so a later read of
            // it matches that vehicle.
            ApiMapper.searchApi().createVehicle(2, adapter.car.vin, null, null, "Toyota", "Camry", 2018, null, null, null, null)
        } as Success
        readOverWifi(3)
        waitFor("scan-vin", 60_000)
        // 243120 is typed for car 3 only; the last assertion shows it did not carry over to the
        // next car.
        rule.onNodeWithTag("scan-mileage").performTextReplacement("243120")
        tap("scan-to-bay")
        waitFor("scan-search")
        rule.onNodeWithTag("scan-search").performTextReplacement("Huda")
        driver.click("scan-car-${camry.value.id}")
        waitFor("scan-pack-coverage", 60_000)
        // All three requests in the vehicle's signal pack were answered.
        rule.onNodeWithTag("scan-pack-coverage").assertTextContains("3 of 3 requests answered", substring = true)
        goOnline()
        driver.waitFor { driver.shows("Saved to Toyota Camry") }
        val saved = runBlocking { ApiMapper.searchApi().fetchVehicle(camry.value.id) as Success }
        // The uploaded mileage is the car's own odometer reading, not the number typed for the
        // previous car.
        assertEquals(adapter.car.odometerKm().toInt(), saved.value.mileageKm)
    }

    @Test
    fun aCarThatIsAnotherVehicleIsRejectedAndTheScanIsKept() {
        adapter.close()
        // The new adapter's car has a VIN already held by another vehicle, so its upload is
        // refused.
        adapter = SimulatedAdapterServer(SimulatedCar(vin = "1HGCM82633A004352"), 0)
        readOverWifi(3)
        waitFor("scan-vin", 60_000)
        goOnline()
        waitFor("scan-reject")
        rule.onNodeWithTag("scan-reject").assertTextContains("This VIN belongs to", substring = true)
        // Keeping the scan hides the offer to move it to the other car and leaves the rejection
        // showing.
        tap("scan-keep")
        rule.onAllNodesWithTag("scan-other-car").assertCountEquals(0)
        rule.onNodeWithTag("scan-reject").assertExists()
    }

    @Test
    fun theDefaultReaderSetInSettingsReadsTheNextCar() {
        driver.click("nav-settings")
        tap("settings-default-reader")
        driver.click("set-reader-Simulated-simulated")
        // The chosen default appears on the settings row.
        rule.onNodeWithTag("settings-default-reader").assertTextContains("Simulated reader", substring = true)
        driver.click("nav-scan")
        driver.click("scan-car-3")
        // With a default reader set, the scan starts as soon as the car is picked, and the
        // simulated reader fails as unavailable.
        waitFor("scan-failed")
        rule.onNodeWithTag("scan-reason").assertTextContains("Simulated adapter is unavailable.")
    }

    @Test
    fun theReaderStepSendsToTheBluetoothSettings() {
        driver.click("scan-car-3")
        tap("scan-reader-pairing")
        tap("scan-reader-bluetooth-settings")
        // Permission requests also start activities, so the filter skips any whose action names a
        // permission.
        val started = driver.startedActivity { it.action != null && "PERMISSION" !in it.action!! }
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, started.action)
    }
}
