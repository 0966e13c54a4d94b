/*
 * ManageApi holds nothing of its own: account, stock and vehicle read and write ApiMapper's
 * sessionCache, customerCache and vehicleCache, so a value set through either name is seen through
 * the other at once.
 */
package garage

import app.garage.ApiFactory
import app.garage.ApiMapper
import app.garage.ApiProvider
import app.garage.FullApiProvider
import app.garage.PhotoProvider

/** The API factory under the name MainActivity builds it by. */
typealias ApiService = ApiFactory

/** The API locator's slots under the names MainActivity fills: accounts, stock (search), vehicles (scans). */
object ManageApi {
    var account: ApiProvider
        get() = ApiMapper.sessionCache
        set(value) {
            ApiMapper.sessionCache = value
        }

    var stock: FullApiProvider
        get() = ApiMapper.customerCache
        set(value) {
            ApiMapper.customerCache = value
        }

    var vehicle: PhotoProvider
        get() = ApiMapper.vehicleCache
        set(value) {
            ApiMapper.vehicleCache = value
        }
}
