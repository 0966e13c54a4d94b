/*
 * Gives the API tests a session store held in memory, a way to point ApiMapper at any server URL,
 * and a sign-in helper for the seed's account.
 */
package app.garage

import app.auth.SessionStore
import app.auth.StoredSession
import net.mivalin.elmbridge.AppDriver

/** A session store in memory, for the API client's tests without the phone's keystore. */
class MemorySessionStore : SessionStore {
    var session: StoredSession? = null
    override fun read() = session
    override fun write(session: StoredSession) { this.session = session }
    override fun clear() { session = null }
}

/** Points the API locator (ApiMapper) at the server at [url], with [store] and [device], as MainActivity does. */
fun useApi(url: String, store: SessionStore, device: String) {
    // The URL, device and language reach AppHttp as lambdas, and the language is fixed to "en".
    val factory = ApiFactory(AppHttp({ url }, store, { device }, { "en" }))
    // One factory serves all three caches, so every API taken from ApiMapper shares the same
    // client and session store.
    ApiMapper.sessionCache = factory
    ApiMapper.customerCache = factory
    ApiMapper.vehicleCache = factory
}

/** Signs in through the API as the seed's account ([AppDriver.EMAIL]), from the phone [device] named "Bay phone". */
suspend fun signInApi(device: String) =
    ApiMapper.authApi().login(AppDriver.EMAIL, AppDriver.PASSWORD, device, "Bay phone", false)
