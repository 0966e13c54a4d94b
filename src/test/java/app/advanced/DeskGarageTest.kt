package app.advanced

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import net.mivalin.elmbridge.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Clearing codes with its audit, the desk's token, upload and read plan, a garage visit and About, on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppDriver.PHONE)
class DeskGarageTest {
    private val hub = HubDriver()

    @get:Rule
    val rule = hub.rule

    @Test
    fun clearWithoutConsentIsRefusedAndWithConsentClearsTheCarAndFilesTheAudit() {
        // The token is saved before connecting, so the clear can be audited on the desk.
        hub.show()
        hub.bay.saveToken(HubDriver.TOKEN)
        hub.connect()
        hub.home()
        hub.tap("adv-item-clear")
        hub.tap("adv-clear-reason")
        hub.tap("adv-clear-reason-option-Repairxdone")
        hub.type("Your user ID", "7")
        hub.tapText("Clear codes now")
        // Without the consent toggle, the desk refuses the clear and the car keeps both stored
        // codes.
        hub.waitForText("confirmation flag required")
        assertEquals(listOf("P0301", "P0133"), hub.car.stored)

        // The only toggleable node on this screen is the consent switch.
        hub.compose.onNode(isToggleable()).performScrollTo().performClick()
        hub.tapText("Clear codes now")
        // The audit in the desk's log names the VIN, the user typed in and the reason chosen.
        hub.waitFor { hub.desk.log.any { it.startsWith("clear audit 1: cleared on ${hub.car.vin} by user 7: Repair done") } }
        assertTrue(hub.car.stored.isEmpty())
        hub.waitForText("Clear audit 1 filed (cleared).")
    }

    @Test
    fun aSavedTokenLetsTheScanUploadAndTheReadPlanDownload() {
        hub.show()
        hub.connectAndRead()
        hub.open("tools", "desk")
        hub.type("Workshop token", HubDriver.TOKEN)
        hub.tapText("Save token")
        hub.waitForText("A workshop token is saved.")
        hub.tapText("Upload to the desk")
        hub.waitForText("Desk scan 1 saved")
        // The upload reaches the desk as a POST to its scans route.
        assertTrue(hub.desk.requests.any { it.startsWith("POST /api/edge/scans") })
        // The read plan comes with it: the desk's expected PIDs and profiles.
        assertTrue(hub.bay.state.value.serverExpected.isNotEmpty())
        assertEquals("Generic OBD-II", hub.bay.state.value.deskProfiles.first().name)
    }

    @Test
    fun aGarageVisitIssuesAPartOnTheOpenJob() {
        hub.show()
        hub.bay.saveToken(HubDriver.TOKEN)
        hub.open("tools", "garage")
        hub.type("Customer", "Karim")
        hub.tapText("Search customers")
        hub.tapText("Karim Nasser")
        // Choosing a customer stores its id and loads that customer's vehicles.
        hub.waitFor { hub.bay.store.customerId == "3" && hub.bay.state.value.garageVehicles.isNotEmpty() }
        hub.tapText("908 KTN")
        hub.tapText("Check engine light open")
        // Opening the complaint creates job 1, which the issue needs.
        hub.waitFor { hub.bay.store.jobId == "1" }
        hub.type("Part number", "SNS-O2")
        hub.tapText("Search parts")
        hub.tapText("SNS-O2-UP")
        hub.tap("adv-issue-reason")
        hub.tap("adv-issue-reason-option-Fittedxtoxthexcar")
        // Confirms the fit; without it the issue is refused (see BaySessionRulesTest).
        hub.compose.onNode(isToggleable()).performScrollTo().performClick()
        hub.tapText("Issue part")
        hub.waitForText("Issued 1 × Upstream oxygen sensor to job 1.")
        hub.waitFor { hub.bay.state.value.garageIssues.any { it["sku"] == "SNS-O2-UP" } }
        // Exactly one issue request is sent for the part.
        assertEquals(1, hub.desk.requests.count { it.startsWith("POST /api/edge/jobs/1/issues") })
    }

    @Test
    fun aboutShowsTheServersRelease() {
        hub.show()
        hub.open("tools", "about")
        hub.tapText("Check for update")
        hub.waitForText("Version 1.6.12 (build 32) is available.")
    }
}
