/*
 * Customer and vehicle calls, each returning a Result. The default members at the end only
 * forward: six rename search, fetch, decode and make calls, saveVehicle reorders its arguments
 * into createVehicle's order, and checkVin turns a VIN lookup into a failure when the decode names
 * an existing vehicle. In that case it returns Err(VinInUse) built from that vehicle's id and
 * customer id; a decode with no existing vehicle, or an Err from lookupVin, comes back as it was.
 */
package app.garage

/**
 * Customer and vehicle calls. ApiFactory serves HttpGarageApi, and DefaultCache answers all of
 * them with emptyOk until the app sets its provider.
 */
interface SearchApi {
    suspend fun fetchCustomer(id: Long): Result<CustomerDetail>

    suspend fun listCustomers(q: String, page: Int): Result<Page<CustomerRow>>

    suspend fun createCustomer(
        name: String, phone: String, email: String, notes: String, consent: Boolean?,
    ): Result<CustomerDetail>

    suspend fun updateCustomer(id: Long, name: String, phone: String, notes: String): Result<CustomerDetail>

    suspend fun fetchVehicle(id: Long): Result<VehicleDetail>

    suspend fun searchMakes(q: String): Result<List<String>>

    suspend fun listModels(make: String, year: Int?): Result<CatalogModels>

    suspend fun lookupVin(vin: String): Result<VinDecode>

    /**
     * createVehicle and updateVehicle take the same ten fields after the id, in the same order,
     * and a null field is left out of the request.
     */
    suspend fun createVehicle(
        customerId: Long, vin: String?, plate: String?, nickname: String?, make: String?, model: String?,
        modelYear: Int?, colour: String?, mileageKm: Int?, plateNumber: String?, plateLetters: String?,
    ): Result<VehicleDetail>

    /**
     * The first argument is the vehicle's own id, where createVehicle takes the customer's.
     */
    suspend fun updateVehicle(
        id: Long, vin: String?, plate: String?, nickname: String?, make: String?, model: String?,
        modelYear: Int?, colour: String?, mileageKm: Int?, plateNumber: String?, plateLetters: String?,
    ): Result<VehicleDetail>

    // The same calls under the names other screens use.
    suspend fun search(q: String, page: Int) = listCustomers(q, page)

    suspend fun customers(q: String, page: Int) = listCustomers(q, page)

    /**
     * Lists customers, the same as search and customers, not scan history.
     */
    suspend fun loadHistory(q: String, page: Int) = listCustomers(q, page)

    suspend fun getCustomer(id: Long) = fetchCustomer(id)

    suspend fun customer(id: Long) = fetchCustomer(id)

    suspend fun decodeVin(vin: String) = lookupVin(vin)

    /**
     * In saveVehicle below, sessionId becomes customerId and year and mileage become modelYear and
     * mileageKm.
     */
    suspend fun fetchMakeChoices(q: String) = searchMakes(q)

    /** The add-vehicle form's save: a new vehicle for the customer [sessionId]. */
    suspend fun saveVehicle(
        sessionId: Long, nickname: String?, make: String?, model: String?, vin: String?, plate: String?,
        year: Int?, colour: String?, mileage: Int?, plateNumber: String?, plateLetters: String?,
    ) = createVehicle(sessionId, vin, plate, nickname, make, model, year, colour, mileage, plateNumber, plateLetters)

    /** The server's VIN check for the add-vehicle form: a VIN that another vehicle holds fails as [VinInUse]. */
    suspend fun checkVin(customerId: Long, vin: String): Result<VinDecode> = when (val r = lookupVin(vin)) {
        is Success -> r.value.existingVehicle?.let { Err(VinInUse(it.id, it.customerId, null, "")) } ?: r
        is Err -> r
    }
}
