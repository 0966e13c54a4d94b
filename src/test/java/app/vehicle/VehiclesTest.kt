/*
 * Drives MainActivity through AppDriver on a phone configuration, starting every test signed in
 * with the customer list loaded. The tests cover adding a vehicle by typed VIN, with a check-digit
 * error first and a VIN the server already has second, reading the VIN from a simulated car over
 * Wi-Fi, editing a vehicle's nickname, and opening an uploaded scan from the vehicle page. Each
 * test checks results by test tags and visible text, and two of them also check the server through
 * ApiMapper.
 */
package app.vehicle

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextReplacement
import app.garage.ApiMapper
import app.garage.Success
import app.scan.ReaderChoice
import app.scan.ReaderType
import app.scan.ScanPrefs
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.AppDriver
import net.mivalin.elmbridge.MainActivity
import net.mivalin.elmbridge.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.adapter.SimulatedAdapterServer
import stubs.adapter.SimulatedCar

/** The vehicle jobs from the app's start, signed in, against the stand-in server and the simulated car. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class VehiclesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Built from the rule, so the driver acts on the same activity the rule launches.
     */
    private val driver = AppDriver(rule)

    @Before
    fun setUp() {
        driver.start()
        driver.signInWithoutPin()
        // Waiting for the first customer row means every test starts from a loaded list rather
        // than racing the sign-in.
        driver.waitFor("customer-1")
    }

    @After
    fun tearDown() = driver.stop()

    /** Customer 2's page, then the add-vehicle form on its VIN step. */
    private fun openAddVehicle() {
        driver.click("customer-2")
        driver.click("add-vehicle")
        driver.waitFor("add-step-vin")
    }

    private fun typeVin(vin: String) {
        driver.click("type-vin")
        // onNode needs exactly one match, so this fails if the form ever shows more than one
        // editable field.
        rule.onNode(hasSetTextAction()).performTextReplacement(vin)
        driver.click("next-vin")
    }

    @Test
    fun aTypedVinIsCheckedDecodedAndTheVehicleSaved() {
        openAddVehicle()
        // Without a camera here, the slot shows its off state, and so does the new one after a rotation.
        driver.waitFor("vin-cam-off")
        // Recreating the activity checks that the VIN step survives a configuration change.
        rule.activityRule.scenario.recreate()
        driver.waitFor("vin-cam-off")
        typeVin("4T1BF1FK1CU123456")
        driver.waitFor("error-vin")
        driver.waitForText("check digit")
        // The field is still on screen after the error, so its text is replaced directly without
        // pressing type-vin again.
        rule.onNode(hasSetTextAction()).performTextReplacement("1HGCM82633A004352")
        driver.click("next-vin")
        driver.waitFor("add-step-model")
        // The server knows the VIN: it is vehicle 1's, which a save then names.
        driver.waitForText("another vehicle")
        driver.click("save-vehicle")
        driver.waitForText("Family car (Omar Khalil)")

        // Back must be pressed on the UI thread; it returns to the customer page, where
        // add-vehicle is offered again.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        driver.click("add-vehicle")
        // Differs from the first VIN only in the ninth character, the check digit, so this one
        // passes the check.
        typeVin("4T1BF1FK0CU123456")
        driver.waitFor("filled-from-vin")
        driver.waitForText("Camry")
        driver.waitForText("2012")
        driver.click("save-vehicle")
        driver.waitFor("customer-detail")
        driver.waitForText("2012 Toyota Camry")
    }

    @Test
    fun theVinIsReadFromTheSimulatedCarOverWifi() {
        // Port 0 lets the server pick a free port, read back through adapter.port; use closes the
        // server even if the test fails.
        SimulatedAdapterServer(SimulatedCar("4T1B11HK9JU514260"), 0).use { adapter ->
            ScanPrefs(driver.app).saveChoice(ReaderChoice(ReaderType.Wifi, "127.0.0.1:${adapter.port}", "Simulated"))
            openAddVehicle()
            driver.click("read-from-car")
            // A VIN read from the car moves the form on by itself.
            driver.waitFor("filled-from-vin", 20_000)
            driver.waitForText("Camry")
            driver.click("save-vehicle")
            driver.waitFor("customer-detail")
            driver.waitForText("2018 Toyota Camry")
        }
    }

    @Test
    fun aVehicleEditIsSaved() {
        driver.click("customer-3")
        driver.click("open-vehicle-3")
        driver.click("edit-vehicle-details")
        driver.waitFor("edit-vehicle-form")
        // Waiting for the loaded nickname first keeps a late load from overwriting the replacement
        // text.
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("edit-field-nickname") and hasText("Van 2")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("edit-field-nickname").performTextReplacement("Van 3")
        driver.click("edit-vehicle-save")
        driver.waitFor("vehicle-history")
        driver.waitForText("Van 3")
        // Reads the vehicle back from the server to prove the edit was saved; the cast throws if
        // the call did not succeed.
        val saved = runBlocking { ApiMapper.searchApi().fetchVehicle(3) } as Success
        assertEquals("Van 3", saved.value.nickname)
    }

    @Test
    fun theVehiclePageShowsItsUploadedScansAndOpensOne() {
        val payload = Json.encode(mapOf(
            "vin" to "1HGCM82633A004352", "mil" to true,
            "dtcs" to listOf(mapOf("code" to "P0301", "status" to "stored")),
        ))
        // Uploaded before the UI opens vehicle 1, and the returned id names the row to click.
        val scan = runBlocking { ApiMapper.api().upload(1, "page-1", payload) } as Success
        driver.click("customer-1")
        driver.click("open-vehicle-1")
        driver.click("scan-row-${scan.value.id}")
        driver.waitFor("scan-detail")
        driver.waitFor("past-scan-header")
        driver.waitFor("fault-code-P0301")
    }
}
