package app.vehicle

import android.content.Context
import app.garage.CustomerDetail
import app.garage.Result
import app.garage.SearchApi
import net.mivalin.elmbridge.data.local.AutoraDb
import net.mivalin.elmbridge.data.local.openAutoraDb
import net.mivalin.elmbridge.data.sync.CacheRepository

/**
 * Holds the API that VehicleFormViewModel calls for its server VIN check.
 */
class VinRepository(
    val api: SearchApi,
) {
    /**
     * The Room cache the customer screens read first and the server's answers fill; null until the
     * app attaches it.
     */
    var cache: CacheRepository? = null

    /** The customer with their vehicles. */
    suspend fun getCustomerDetail(id: Long): Result<CustomerDetail> = api.getCustomer(id)

    companion object {
        @Volatile
        private var db: AutoraDb? = null

        /** The app's database for the customer cache, opened once per process. */
        fun cacheDb(context: Context): AutoraDb = db ?: synchronized(this) {
            db ?: openAutoraDb(context.applicationContext).also { db = it }
        }
    }
}
