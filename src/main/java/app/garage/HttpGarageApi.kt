/*
 * Maps each garage, customer, vehicle and catalog call onto one AppHttp.request call. Each call
 * gives the HTTP method, a path under /api/app, an optional query map, an optional body and an
 * ApiMapper callback that turns the decoded response map into the typed result. Bodies come from
 * buildParams, so any argument passed as null is left out instead of sent. Creates and updates
 * share the same mappers, and ApiMapper ignores the 201 passed on create, so both statuses give
 * the same object.
 */
package app.garage

/** Garage, customer and catalog API over [AppHttp]. */
class HttpGarageApi(private val client: AppHttp) : SearchApi {

    override suspend fun searchMakes(q: String): Result<List<String>> =
        client.request("GET", "/api/app/catalog/makes", query = mapOf("q" to q), parse = ApiMapper::makes)

    override suspend fun listModels(make: String, year: Int?): Result<CatalogModels> =
        client.request(
            "GET", "/api/app/catalog/models",
            query = buildMap {
                put("make", make)
                // The year key is sent only when a year is given, so make "Ford" with year null
                // queries just {make=Ford}.
                if (year != null) put("year", year.toString())
            },
            parse = ApiMapper::models,
        )

    /**
     * customer_id is always sent because it is non-null, and every other null field is dropped, so
     * customerId 7 with only plate "ABC" posts {customer_id=7, plate=ABC}.
     */
    override suspend fun createVehicle(
        customerId: Long, vin: String?, plate: String?, nickname: String?, make: String?, model: String?,
        modelYear: Int?, colour: String?, mileageKm: Int?, plateNumber: String?, plateLetters: String?,
    ): Result<VehicleDetail> = client.request(
        "POST", "/api/app/vehicles",
        body = buildParams(
            "customer_id" to customerId, "vin" to vin, "plate" to plate, "nickname" to nickname,
            "make" to make, "model" to model, "model_year" to modelYear,
            "colour" to colour, "mileage_km" to mileageKm,
            "plate_number" to plateNumber, "plate_letters" to plateLetters,
        ),
        parse = { r -> ApiMapper.vehicleSaved(r, 201) },
    )

    override suspend fun createCustomer(
        name: String, phone: String, email: String, notes: String, consent: Boolean?,
    ): Result<CustomerDetail> = client.request(
        "POST", "/api/app/customers",
        body = buildParams(
            "name" to name, "phone" to phone, "email" to email,
            "notes" to notes, "consent" to consent,
        ),
        parse = { r -> ApiMapper.customerSaved(r, 201) },
    )

    /**
     * Unlike create, no customer_id is sent, and parsing uses vehicleSaved's default status 200.
     */
    override suspend fun updateVehicle(
        id: Long, vin: String?, plate: String?, nickname: String?, make: String?, model: String?,
        modelYear: Int?, colour: String?, mileageKm: Int?, plateNumber: String?, plateLetters: String?,
    ): Result<VehicleDetail> = client.request(
        "PATCH", "/api/app/vehicles/${id.toString()}",
        body = buildParams(
            "vin" to vin, "plate" to plate, "nickname" to nickname,
            "make" to make, "model" to model, "model_year" to modelYear,
            "colour" to colour, "mileage_km" to mileageKm,
            "plate_number" to plateNumber, "plate_letters" to plateLetters,
        ),
        parse = ApiMapper::vehicleSaved,
    )

    /**
     * Email is not part of this body, unlike in createCustomer.
     */
    override suspend fun updateCustomer(id: Long, name: String, phone: String, notes: String): Result<CustomerDetail> =
        client.request(
            "PATCH", "/api/app/customers/${id.toString()}",
            body = buildParams("name" to name, "phone" to phone, "notes" to notes),
            parse = ApiMapper::customerSaved,
        )

    override suspend fun lookupVin(vin: String): Result<VinDecode> =
        client.request("GET", "/api/app/vin/$vin", parse = ApiMapper::vinResult)

    override suspend fun fetchVehicle(id: Long): Result<VehicleDetail> =
        client.request("GET", "/api/app/vehicles/${id.toString()}", parse = ApiMapper::vehicle)

    override suspend fun fetchCustomer(id: Long): Result<CustomerDetail> =
        client.request("GET", "/api/app/customers/${id.toString()}", parse = ApiMapper::customer)

    /**
     * Page is sent as text, as every query value in this class is.
     */
    override suspend fun listCustomers(q: String, page: Int): Result<Page<CustomerRow>> =
        client.request(
            "GET", "/api/app/customers",
            query = mapOf("q" to q, "page" to page.toString()),
            parse = ApiMapper::customerList,
        )

    override fun toString(): String = "HttpGarageApi"

    companion object {
        /** Builds a request body in the given order, leaving out pairs whose value is null. */
        fun buildParams(vararg pairs: Pair<String, Any?>): LinkedHashMap<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            for ((key, value) in pairs) {
                // Only null is dropped, while an empty string or false is kept, so ("a" to "", "b"
                // to null) yields {a=}.
                if (value != null) {
                    map[key] = value
                }
            }
            return map
        }
    }
}
