package app.garage

import auth.SessionSignals
import java.util.Base64
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.WorkshopServer

/** The app's API client (AppHttp and the Http*Api classes, reached through ApiMapper) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GarageApiTest {
    private val email = "sami@workshop.test"
    private val password = "bay-one-2024"
    private val device = "dev-test-1"
    private lateinit var server: WorkshopServer
    private val store = MemorySessionStore()
    private val signals = mutableListOf<Boolean>()

    @Before
    fun setUp() {
        server = WorkshopServer()
        useApi(server.start(), store, device)
        SessionSignals.listener = { signals += it }
    }

    @After
    fun tearDown() {
        SessionSignals.listener = null
        server.stop()
    }

    private fun <T> Result<T>.ok(): T = (this as? Success ?: throw AssertionError("expected success, got $this")).value

    private fun Result<*>.error(): ApiError = (this as? Err ?: throw AssertionError("expected an error, got $this")).error

    private suspend fun signIn() = ApiMapper.authApi().login(email, password, device, "Bay phone", false).ok()

    @Test
    fun signInStoresTheSessionAndA401RefreshesIt(): Unit = runBlocking {
        val session = signIn()
        assertEquals("Sami Haddad", store.session!!.user.name)
        assertEquals(session.token, store.session!!.token)
        assertEquals(device, store.session!!.deviceId)

        server.expireSessions()
        assertTrue(ApiMapper.searchApi().search("", 1).ok().items.isNotEmpty())
        assertNotEquals(session.token, store.session!!.token)
        assertEquals(1, server.requests.count { it == "POST /api/app/auth/refresh" })
        assertEquals(2, server.requests.count { it == "GET /api/app/customers" })
    }

    @Test
    fun aSessionThatCannotBeRenewedIsRefreshedOnceThenUnauthorized(): Unit = runBlocking {
        assertEquals(Unauthorized, ApiMapper.searchApi().getCustomer(1).error())
        assertTrue("nothing is sent without a session", server.requests.isEmpty())

        signIn()
        server.expireSessions(refreshable = false)
        assertEquals(Unauthorized, ApiMapper.searchApi().getCustomer(1).error())
        assertEquals(1, server.requests.count { it == "POST /api/app/auth/refresh" })
        assertEquals(1, server.requests.count { it == "GET /api/app/customers/1" })
    }

    @Test
    fun errorBodiesMapToTheirKinds(): Unit = runBlocking {
        assertEquals(InvalidCredentials, ApiMapper.authApi().login(email, "wrong", device, null, false).error())
        signIn()
        val api = ApiMapper.searchApi()

        val phone = api.createCustomer("Rami Fares", "12-34", "", "", null).error() as ValidationFailed
        assertTrue(phone.errors.getValue("phone").single().isNotBlank())
        val name = api.createCustomer("", "+966 50 765 4321", "", "", null).error() as ValidationFailed
        assertEquals(setOf("name"), name.errors.keys)

        val taken = api.createVehicle(2, "1HGCM82633A004352", "77 XYZ", null, null, null, null, null, null, null, null)
            .error() as VinInUse
        assertEquals(1L, taken.vehicleId)
        assertEquals(1L, taken.customerId)
        assertTrue(taken.otherVehicleLabel!!.contains("Family car"))
        assertEquals("colour_invalid", (api.updateVehicle(2, null, null, null, null, null, null, "plaid", null, null, null)
            .error() as ServerError).code)

        server.disableAccount(email)
        assertEquals(AccountDisabled, api.fetchVehicle(2).error())
        server.disableAccount(email, disabled = false)
        server.revokeDevice(device)
        assertEquals(DeviceRevoked, api.fetchVehicle(2).error())
        assertEquals(listOf(true, false), signals)
    }

    @Test
    fun repeatedWrongPasswordsAreRateLimitedWithRetryAfter(): Unit = runBlocking {
        repeat(5) { assertEquals(InvalidCredentials, ApiMapper.authApi().login(email, "guess$it", device, null, false).error()) }
        val limited = ApiMapper.authApi().login(email, password, device, null, false).error() as RateLimited
        assertTrue(limited.retryAfterSeconds in 1..900)
    }

    @Test
    fun customerCreatedIsFoundBySearch(): Unit = runBlocking {
        signIn()
        val api = ApiMapper.searchApi()
        val created = api.createCustomer("Rania Haddad", "+966 55 700 8001", "rania@example.com", "Walk-in", true).ok()
        assertEquals("Rania Haddad", api.getCustomer(created.id).ok().name)
        assertEquals(listOf(created.id), api.search("rania", 1).ok().items.map { it.id })
        assertEquals(listOf(created.id), api.search("7008001", 1).ok().items.map { it.id })
        assertTrue(api.search("no such name", 1).ok().items.isEmpty())
    }

    @Test
    fun vehicleWithABadVinIsRejectedThenSaved(): Unit = runBlocking {
        signIn()
        val api = ApiMapper.searchApi()
        val bad = api.createVehicle(2, "1FAFP4049WF23456O", "4410 RKS", "Weekend car", "Ford", "Mustang", 1998, "red", 98000, "4410", "RKS")
        assertEquals("vin_invalid", (bad.error() as ServerError).code)

        val saved = api.createVehicle(2, "1FAFP4049WF234567", "4410 RKS", "Weekend car", "Ford", "Mustang", 1998, "red", 98000, "4410", "RKS").ok()
        assertEquals(true, saved.vinCheckDigitValid)
        assertEquals(true, saved.catalogMatch)
        assertEquals("Huda Saleh", saved.customer!!.name)
        assertEquals(saved.id, api.getCustomer(2).ok().vehicles.map { (it as CustomerVehicle).id }.last())

        val decoded = api.decodeVin("1FAFP4049WF234567").ok()
        assertEquals("Ford", decoded.make)
        assertEquals(1998, decoded.year)
        assertEquals(saved.id, decoded.existingVehicle!!.id)
        assertEquals(saved.id, (api.checkVin(3, "1FAFP4049WF234567").error() as VinInUse).vehicleId)
        assertEquals(listOf("Mustang"), api.listModels("Ford", 1998).ok().names.filter { it == "Mustang" })
    }

    @Test
    fun scanUploadedIsReadBack(): Unit = runBlocking {
        signIn()
        val scans = ApiMapper.api()
        val payload = Json.encode(mapOf(
            "vin" to "1HGCM82633A004352", "mil" to true, "mileage_km" to 183250,
            "dtcs" to listOf(mapOf("code" to "P0301", "status" to "stored"), mapOf("code" to "P0442", "status" to "pending")),
            "readiness" to mapOf("monitors" to listOf(mapOf("name" to "catalyst", "supported" to true, "ready" to false))),
        ))
        val saved = scans.upload(1, "key-1", payload).ok()
        assertEquals(1L, saved.vehicleId)
        assertEquals(2, saved.faultCount)
        assertEquals("Omar Khalil", saved.vehicle.customerName)
        assertEquals(saved.id, scans.upload(1, "key-1", payload).ok().id)

        val report = scans.scan(saved.id).ok()
        assertEquals("fix_now", report.topSeverity)
        assertEquals(listOf("P0301" to "fix_now", "P0442" to "monitor"), report.faults.map { it.code to it.severity })
        assertEquals("Cylinder 1 misfire", report.faults[0].en)
        assertEquals(mapOf("catalyst" to "not_ready"), report.readiness)
        assertEquals(183250, report.mileageKm)
        assertEquals("Sami Haddad", report.mechanic!!.name)
        assertEquals(listOf(saved.id), scans.history(1, 1, 25).ok().items.map { it.id })

        val jpeg = Base64.getEncoder().encodeToString(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 0, 16))
        assertTrue(scans.attachPhoto(saved.id, jpeg).ok() > 0)
        assertEquals(listOf(1L, 3L), scans.bayToday().ok().map { it.id }.sorted())
    }

    @Test
    fun pinIsSetUnlocksAndIsRemoved(): Unit = runBlocking {
        signIn()
        val auth = ApiMapper.authApi()
        auth.loginWithPin("2580").ok()
        server.expireSessions(refreshable = false)
        assertEquals(PinInvalid, auth.unlockWithPin("0000", device).error())
        val unlocked = auth.unlockWithPin("2580", device).ok()
        assertEquals(unlocked.token, store.session!!.token)
        assertEquals("Sami Haddad", auth.fetchCurrentUser().ok().name)
        auth.deletePin().ok()
        assertEquals(PinNotSet, auth.deletePin().error())
    }

    @Test
    fun signInCodeAndPasswordResetGoByTheMailedCodes(): Unit = runBlocking {
        signIn()
        val auth = ApiMapper.authApi()
        val code = server.signInCode(email)!!
        assertEquals(WrongCode, auth.verifyCode(email, if (code == "000000") "111111" else "000000").error())
        assertEquals(email, auth.verifyCode(email, code).ok().email)
        assertNull(server.signInCode(email))

        auth.resetPassword(email, "", "").ok()
        auth.resetPassword(email, server.resetCode(email)!!, "new-secret-1").ok()
        assertEquals(InvalidCredentials, auth.login(email, password, device, null, false).error())
        auth.login(email, "new-secret-1", device, null, false).ok()
    }
}
