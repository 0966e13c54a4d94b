/*
 * Runs the app's API client against a WorkshopServer started for each test and checks how results
 * and errors come back as Result values. setUp points ApiMapper at the fresh server with an
 * in-memory session store and records every boolean SessionSignals sends. tearDown clears the
 * listener and stops the server, so nothing reaches the next test. The ok and error helpers unwrap
 * a Success or an Err and otherwise fail with the actual result. Tests count calls in
 * server.requests, which is how the refresh-and-retry behaviour is checked.
 */
package app.garage

import auth.SessionSignals
import kotlinx.coroutines.runBlocking
import net.mivalin.elmbridge.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
    private val email = AppDriver.EMAIL
    private val password = AppDriver.PASSWORD
    private val device = "dev-test-1"
    private lateinit var server: WorkshopServer
    /**
     * Holds whatever session the client writes, so tests can inspect it directly.
     */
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

    /**
     * Anything other than a Success becomes an AssertionError that quotes the result.
     */
    private fun <T> Result<T>.ok(): T = (this as? Success ?: throw AssertionError("expected success, got $this")).value

    private fun Result<*>.error(): ApiError = (this as? Err ?: throw AssertionError("expected an error, got $this")).error

    private suspend fun signIn() = signInApi(device).ok()

    @Test
    fun signInStoresTheSessionAndA401RefreshesIt(): Unit = runBlocking {
        val session = signIn()
        assertEquals("Sami Haddad", store.session!!.user.name)
        assertEquals(session.token, store.session!!.token)
        assertEquals(device, store.session!!.deviceId)

        // Makes the current access token fail while its refresh still works.
        server.expireSessions()
        assertTrue(ApiMapper.searchApi().search("", 1).ok().items.isNotEmpty())
        assertNotEquals(session.token, store.session!!.token)
        // One refresh and two customer requests: the first is rejected, then the client refreshes
        // once and sends it again with the new token.
        assertEquals(1, server.requests.count { it == "POST /api/app/auth/refresh" })
        assertEquals(2, server.requests.count { it == "GET /api/app/customers" })
    }

    @Test
    fun aSessionThatCannotBeRenewedIsRefreshedOnceThenUnauthorized(): Unit = runBlocking {
        // With no stored session the client answers Unauthorized without calling the server.
        assertEquals(Unauthorized, ApiMapper.searchApi().getCustomer(1).error())
        assertTrue("nothing is sent without a session", server.requests.isEmpty())

        signIn()
        // refreshable = false makes the refresh fail too, so the client gives up after one refresh
        // attempt and does not repeat the request.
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

        // A malformed phone number comes back as ValidationFailed, with its messages keyed by
        // field.
        val phone = api.createCustomer("Rami Fares", "12-34", "", "", null).error() as ValidationFailed
        assertTrue(phone.errors.getValue("phone").single().isNotBlank())
        val name = api.createCustomer("", "+966 50 765 4321", "", "", null).error() as ValidationFailed
        assertEquals(setOf("name"), name.errors.keys)

        // This VIN already belongs to vehicle 1 of customer 1, so the error carries where it is
        // used.
        val taken = api.createVehicle(2, "1HGCM82633A004352", "77 XYZ", null, null, null, null, null, null, null, null)
            .error() as VinInUse
        assertEquals(1L, taken.vehicleId)
        assertEquals(1L, taken.customerId)
        assertTrue(taken.otherVehicleLabel!!.contains("Family car"))
        // A server error with no named kind keeps its code, here "colour_invalid".
        assertEquals("colour_invalid", (api.updateVehicle(2, null, null, null, null, null, null, "plaid", null, null, null)
            .error() as ServerError).code)

        server.disableAccount(email)
        assertEquals(AccountDisabled, api.fetchVehicle(2).error())
        server.disableAccount(email, disabled = false)
        server.revokeDevice(device)
        assertEquals(DeviceRevoked, api.fetchVehicle(2).error())
        // Each of the two refusals sent one signal: true for the disabled account, then false for
        // the revoked device.
        assertEquals(listOf(true, false), signals)
    }

    @Test
    fun repeatedWrongPasswordsAreRateLimitedWithRetryAfter(): Unit = runBlocking {
        // Five wrong passwords in a row mean the sixth attempt is rate limited even with the right
        // password.
        repeat(5) { assertEquals(InvalidCredentials, ApiMapper.authApi().login(email, "guess$it", device, null, false).error()) }
        val limited = ApiMapper.authApi().login(email, password, device, null, false).error() as RateLimited
        // The retry delay must be at least 1 second and at most 900.
        assertTrue(limited.retryAfterSeconds in 1..900)
    }
}
