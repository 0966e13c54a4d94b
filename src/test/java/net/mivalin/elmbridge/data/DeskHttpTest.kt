/*
 * Calls the DeskHttp client against a WorkshopServer that is started fresh for each test on a
 * local URL, using HubDriver.TOKEN as the workshop token. One test walks the desk flow in order:
 * fetch a vehicle plan by VIN, upload a scan with samples, and add samples to that scan and to the
 * stream. It then files a clear audit and finally makes a request with a wrong token, which must
 * raise DeskException.
 */
package net.mivalin.elmbridge.data

import app.advanced.HubDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.WorkshopServer

/** The desk ("edge") client against the stand-in server, with the workshop token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeskHttpTest {
    private val token = HubDriver.TOKEN
    private lateinit var server: WorkshopServer
    private lateinit var url: String

    @Before
    fun setUp() {
        server = WorkshopServer()
        url = server.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun scansSamplesAndClearAuditsAreFiledAndThePlanComesBack() {
        // The plan lists the PIDs expected for this VIN and names the vehicle.
        val plan = DeskHttp.plan(url, token, "1HGCM82633A004352")
        assertTrue((plan["expected_pids"] as List<*>).contains("010C"))
        assertEquals("Accord", (plan["vehicle"] as Map<*, *>)["model"])

        val sample = mapOf("t_ms" to 350, "pid" to "010C", "name" to "RPM", "value" to 812.5, "unit" to "rpm")
        val result = DeskHttp.upload(url, token, mapOf("vin" to "1HGCM82633A004352", "dtcs" to listOf(mapOf("code" to "P0171"))), listOf(sample))
        // The note counts what was filed, here one DTC and one sample. The scanId returned by this
        // upload is what scanSamples attaches the later samples to.
        assertTrue(result.note.contains("1 codes, 1 samples"))
        DeskHttp.scanSamples(url, token, result.scanId!!, listOf(sample, sample))
        DeskHttp.streamSamples(url, token, listOf(sample))

        // The audit sends confirm, a reason, the user id and the result, and the returned note
        // echoes the result.
        val note = DeskHttp.clear(url, token, linkedMapOf("confirm" to true, "reason" to "Repaired the leak", "user_id" to 1, "result" to "cleared"))
        assertTrue(note.contains("cleared"))
        try {
            DeskHttp.getJson(url, "not-the-token", "/api/edge/stock")
            fail("a wrong token was let in")
        } catch (e: DeskException) {
            assertTrue(e.message!!.contains("token"))
        }
    }
}
