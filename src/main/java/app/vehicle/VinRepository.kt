package app.vehicle

import app.garage.CustomerDetail
import app.garage.Result
import app.garage.SearchApi

/**
 * Holds the API that VehicleFormViewModel calls for its server VIN check.
 */
class VinRepository(
    val api: SearchApi,
) {
    /** The customer with their vehicles. */
    suspend fun getCustomerDetail(id: Long): Result<CustomerDetail> = api.getCustomer(id)
}
