package net.mivalin.elmbridge.data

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
    private val token = "wk-bay-7c1f-2024"
    private lateinit var server: WorkshopServer
    private lateinit var url: String

    @Before
    fun setUp() {
        server = WorkshopServer()
        url = server.start()
    }

    @After
    fun tearDown() = server.stop()

    private fun rows(reply: Map<String, Any?>, key: String) = (reply[key] as List<*>).map { it as Map<*, *> }

    private fun onHand(sku: String) =
        rows(DeskHttp.getJson(url, token, "/api/edge/stock?q=$sku"), "parts").single()["on_hand"] as Number

    @Test
    fun aDeskJobGetsAnIssuedPart() {
        val customer = rows(DeskHttp.getJson(url, token, "/api/edge/customers?q=Omar"), "customers").single()
        val vehicle = rows(DeskHttp.getJson(url, token, "/api/edge/customers/${customer["id"]}/vehicles"), "vehicles").single()
        val job = DeskHttp.postJson(url, token, "/api/edge/jobs", linkedMapOf(
            "customer_id" to customer["id"], "vehicle_id" to vehicle["id"], "title" to "Oil service",
        ))["job_id"]
        assertEquals(job, rows(DeskHttp.getJson(url, token, "/api/edge/jobs?vehicle_id=${vehicle["id"]}"), "jobs").first()["id"])

        val before = onHand("FLT-OIL-H01").toInt()
        DeskHttp.postJson(url, token, "/api/edge/jobs/$job/issues", linkedMapOf(
            "sku" to "FLT-OIL-H01", "qty" to "2", "reason" to "Oil service", "confirm" to true,
        ))
        val issue = rows(DeskHttp.getJson(url, token, "/api/edge/jobs/$job/issues"), "issues").single()
        assertEquals("FLT-OIL-H01", issue["sku"])
        assertEquals(2, (issue["qty"] as Number).toInt())
        assertEquals(before - 2, onHand("FLT-OIL-H01").toInt())

        try {
            DeskHttp.postJson(url, token, "/api/edge/jobs/$job/issues", linkedMapOf(
                "sku" to "FLT-OIL-H01", "qty" to 99, "reason" to "", "confirm" to true,
            ))
            fail("issued more than the stock holds")
        } catch (e: DeskException) {
            assertTrue(e.message!!.contains("on hand"))
        }
    }

    @Test
    fun scansSamplesAndClearAuditsAreFiledAndThePlanComesBack() {
        val plan = DeskHttp.plan(url, token, "1HGCM82633A004352")
        assertTrue((plan["expected_pids"] as List<*>).contains("010C"))
        assertEquals("Accord", (plan["vehicle"] as Map<*, *>)["model"])

        val sample = mapOf("t_ms" to 350, "pid" to "010C", "name" to "RPM", "value" to 812.5, "unit" to "rpm")
        val result = DeskHttp.upload(url, token, mapOf("vin" to "1HGCM82633A004352", "dtcs" to listOf(mapOf("code" to "P0171"))), listOf(sample))
        assertTrue(result.note.contains("1 codes, 1 samples"))
        DeskHttp.scanSamples(url, token, result.scanId!!, listOf(sample, sample))
        DeskHttp.streamSamples(url, token, listOf(sample))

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
