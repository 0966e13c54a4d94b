package app.garage

import app.auth.SessionStore
import app.auth.StoredSession

/** A session store in memory, for the API client's tests without the phone's keystore. */
class MemorySessionStore : SessionStore {
    var session: StoredSession? = null
    override fun read() = session
    override fun write(session: StoredSession) { this.session = session }
    override fun clear() { session = null }
}

/** Points the API locator (ApiMapper) at the server at [url], with [store] and [device], as MainActivity does. */
fun useApi(url: String, store: SessionStore, device: String) {
    val factory = ApiFactory(AppHttp({ url }, store, { device }, { "en" }))
    ApiMapper.sessionCache = factory
    ApiMapper.customerCache = factory
    ApiMapper.vehicleCache = factory
}
