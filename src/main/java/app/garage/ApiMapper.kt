package app.garage

import app.scan2.DtcUtils
import common.DefaultCache

object ApiMapper {

    /**
     * Volatile, so a cache swapped in on one thread is seen by others without locking.
     */
    @Volatile
    var vehicleCache: VehicleCache = DefaultCache(17)

    @Volatile
    var customerCache: CustomerCache = DefaultCache(18)

    @Volatile
    var sessionCache: SessionCache = DefaultCache(19)

    fun emptyOk(): ErrResult = ErrResult(ApiErrorKinds)

    fun emptyAuth(): ErrResult = ErrResult(ApiErrorKinds)

    // ---- shared helpers ------------------------------------------------------

    fun toText(v: Any?): String = v?.toString() ?: ""
    fun toTextOrNull(v: Any?): String? = v?.toString()
    /**
     * Numbers are truncated, so 3.9 becomes 3. Strings must hold a whole number, so "3.9" gives
     * null.
     */
    fun toLong(v: Any?): Long? = when (v) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull()
        else -> null
    }
    /**
     * Values outside the Int range give null instead of wrapping. For example, 3000000000 gives
     * null.
     */
    fun toInteger(v: Any?): Int? = toLong(v)?.takeIf { it in Int.MIN_VALUE..Int.MAX_VALUE }?.toInt()

    private fun toUser(m: Map<*, *>): UserSummary =
        UserSummary(toLong(m["id"]) ?: 0, toText(m["name"]), toText(m["email"]), toText(m["role"]))

    fun lastScan(v: Any?): LastScan? {
        val m = v as? Map<*, *> ?: return null
        // mil stays null unless the response holds a real boolean.
        return LastScan(toTextOrNull(m["at"]), toInteger(m["fault_count"]) ?: 0, m["mil"] as? Boolean)
    }

    // ---- customers and vehicles ----------------------------------------------

    fun customer(map: Map<*, *>): CustomerDetail {
        // A missing or non-list vehicles field gives an empty list. Each entry must be a map, or
        // the cast throws.
        val vehicles = map["vehicles"] as? List<*> ?: emptyList<Any?>()
        return CustomerDetail(
            toLong(map["id"]) ?: 0L,
            toText(map["name"]),
            toText(map["phone"]),
            toText(map["email"]),
            toText(map["notes"]),
            toText(map["created_at"]),
            vehicles.map { item ->
                val m = item as Map<*, *>
                CustomerVehicle(
                    toLong(m["id"]) ?: 0L,
                    toTextOrNull(m["vin"]),
                    toText(m["plate"]),
                    toText(m["nickname"]),
                    toText(m["make"]),
                    toText(m["model"]),
                    toInteger(m["model_year"]),
                    lastScan(m["last_scan"]),
                )
            },
        )
    }

    /**
     * An empty vin becomes null here, while vehicle() keeps it as returned.
     */
    fun vehicleSummary(map: Map<*, *>): VehicleSummary =
        VehicleSummary(
            toLong(map["id"]) ?: 0L,
            toTextOrNull(map["vin"])?.takeIf { it.isNotEmpty() },
            toText(map["plate"]),
            toText(map["nickname"]),
            toText(map["make"]),
            toText(map["model"]),
        )

    fun vehicle(map: Map<*, *>): VehicleDetail {
        // Without a customer object, the customer summary is null, while customer_id is still read
        // on its own.
        val customerMap = map["customer"] as? Map<*, *>
        return VehicleDetail(
            toLong(map["id"]) ?: 0L,
            toLong(map["customer_id"]),
            customerMap?.let { VehicleCustomer(toText(it["name"]), toLong(it["id"]) ?: 0L, toText(it["phone"])) },
            toTextOrNull(map["vin"]),
            map["vin_check_digit_valid"] as? Boolean,
            toText(map["plate"]),
            toText(map["nickname"]),
            toText(map["make"]),
            toText(map["model"]),
            toInteger(map["model_year"]),
            toText(map["colour"]),
            toInteger(map["mileage_km"]),
            map["catalog_match"] as? Boolean,
            toText(map["identity_status"]),
            toText(map["plate_number"]),
            toText(map["plate_letters"]),
        )
    }

    // ---- auth ----------------------------------------------------------------

    /** Reads a session; when the response has no user, the given user (or an empty one) is kept. */
    fun session(map: Map<*, *>, fallbackUser: UserSummary?): AuthSession {
        val userMap = map["user"] as? Map<*, *>
        // A user in the response wins; otherwise the fallback is used, and failing that, an empty
        // user with id 0.
        val user = if (userMap != null) toUser(userMap) else fallbackUser ?: UserSummary(0L, "", "", "")
        // A missing device still yields a device, with empty id and name and current false.
        val device = map["device"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
        return AuthSession(
            toText(map["token"]),
            user,
            AppDevice(
                toText(device["id"]),
                toText(device["name"]),
                device["current"] == true,
                toTextOrNull(device["last_seen_at"]),
                toTextOrNull(device["expires_at"]),
            ),
            toText(map["expires_at"]),
            map["must_change_password"] == true,
            map["verification_required"] == true,
        )
    }

    /** The user of a {user: {...}} answer (me, poll, verify). */
    fun currentUser(map: Map<*, *>): UserSummary = toUser(map["user"] as? Map<*, *> ?: emptyMap<Any?, Any?>())

    // ---- parse callbacks of HttpGarageApi / HttpScanApi (ResponseMapper holds their bodies) -------

    @Suppress("UNCHECKED_CAST")
    fun makes(map: Map<*, *>): List<String> = ResponseMapper(0)(map) as List<String>

    fun models(map: Map<*, *>): CatalogModels = ResponseMapper(3)(map) as CatalogModels

    @Suppress("UNCHECKED_CAST")
    fun customerList(map: Map<*, *>): Page<CustomerRow> = ResponseMapper(6)(map) as Page<CustomerRow>

    /** The customer a create (status 201) or an update (200) answers with; both map the same way. */
    @Suppress("UNUSED_PARAMETER")
    fun customerSaved(map: Map<*, *>, status: Int = 200): CustomerDetail = customer(map)

    /** The vehicle a create (status 201) or an update (200) answers with; both map the same way. */
    @Suppress("UNUSED_PARAMETER")
    fun vehicleSaved(map: Map<*, *>, status: Int = 200): VehicleDetail = vehicle(map)

    fun scanUploaded(map: Map<*, *>): SavedScan = ResponseMapper(8)(map) as SavedScan

    @Suppress("UNCHECKED_CAST")
    fun scanList(map: Map<*, *>): Page<ScanSummary> = ResponseMapper(9)(map) as Page<ScanSummary>

    @Suppress("UNCHECKED_CAST")
    fun bayToday(map: Map<*, *>): List<BayVehicle> = ResponseMapper(10)(map) as List<BayVehicle>

    fun scanDetail(map: Map<*, *>): VehicleReport = ResponseMapper(11)(map) as VehicleReport

    fun photoAttached(map: Map<*, *>): Long = ResponseMapper(12)(map) as Long

    /** GET /api/app/vin/{vin}: a missing check_digit_valid reads as false, a missing year as null. */
    fun vinResult(map: Map<*, *>): VinDecode {
        val existing = map["existing_vehicle"] as? Map<*, *>
        return VinDecode(
            toText(map["vin"]),
            map["check_digit_valid"] == true,
            toText(map["source"]),
            toInteger(map["year"]),
            toText(map["make"]),
            toText(map["model"]),
            toText(map["manufacturer"]),
            existing?.let { ExistingVehicle(toLong(it["id"]) ?: 0L, toLong(it["customer_id"])) },
        )
    }

    /** The vehicle a scan answer carries, read as the scan tab reads one; id 0 when it names none. */
    @Suppress("UNCHECKED_CAST")
    fun toVehicleSummary(map: Map<*, *>): ScanTargetInfo =
        DtcUtils.parseVehicle(map as Map<String, Any?>) ?: ScanTargetInfo(0L, null, "", "", "", "", "")

    // ---- the locator: MainActivity puts an ApiFactory in each slot ----------------------------

    /** The locator itself, as callers reach it (ApiMapper.instance, ApiClient.instance). */
    val instance: ApiMapper get() = this

    fun authApi(): AuthApi = sessionCache.authApi

    fun searchApi(): SearchApi = customerCache.searchApi

    fun api(): PhotoApi = vehicleCache.photoApi
}

/** The locator under the name the scan screen uses. */
typealias ApiClient = ApiMapper

/** The locator's slots: each holds the provider of one API (an ApiFactory once the app starts). */
typealias VehicleCache = PhotoProvider

typealias CustomerCache = FullApiProvider

typealias SessionCache = ApiProvider
