/*
 * Implements every provider and API interface in one object that answers without doing any work.
 * The provider getters hand back this same instance, so a caller that asks a slot for its auth,
 * search or photo API ends up calling the methods below on this object. Auth calls map to one
 * empty result, and customer, catalog, vehicle and scan calls map to another. No call reads its
 * arguments or keeps anything between calls. The only state is the slot number, which is used only
 * by toString.
 */
package common

import app.garage.ApiMapper
import app.garage.ApiProvider
import app.garage.AuthApi
import app.garage.AuthSession
import app.garage.BayVehicle
import app.garage.CatalogModels
import app.garage.CustomerDetail
import app.garage.CustomerRow
import app.garage.FullApiProvider
import app.garage.Page
import app.garage.PhotoApi
import app.garage.PhotoProvider
import app.garage.Result
import app.garage.SavedScan
import app.garage.ScanSummary
import app.garage.SearchApi
import app.garage.UserSummary
import app.garage.VehicleDetail
import app.garage.VehicleReport
import app.garage.VinDecode

/**
 * What an ApiMapper slot holds before the app puts its ApiFactory there ([kind] names the slot):
 * every API it serves answers each call at once, without I/O, with ApiMapper.emptyOk() (search and
 * photo calls) or ApiMapper.emptyAuth() (auth calls).
 */
class DefaultCache(private val kind: Int) : ApiProvider, FullApiProvider, PhotoProvider, AuthApi, SearchApi, PhotoApi {
    /**
     * All three getters return this object, so whichever API a caller asks for, its calls land on
     * the methods below.
     */
    override fun getAuthApi(): AuthApi = this
    override fun getSearchApi(): SearchApi = this
    override fun getPhotoApi(): PhotoApi = this

    /**
     * Every auth call ignores its arguments, email, password and PINs included, and returns the
     * same empty auth result.
     */
    override suspend fun login(
        email: String, password: String, deviceId: String?, deviceName: String?, keepSignedIn: Boolean,
    ): Result<AuthSession> = ApiMapper.emptyAuth()
    override suspend fun logout(): Result<Unit> = ApiMapper.emptyAuth()
    override suspend fun fetchCurrentUser(): Result<UserSummary> = ApiMapper.emptyAuth()
    override suspend fun setPin(pin: String): Result<Unit> = ApiMapper.emptyAuth()
    override suspend fun changePin(currentPin: String, newPin: String): Result<Unit> = ApiMapper.emptyAuth()
    override suspend fun deletePin(): Result<Unit> = ApiMapper.emptyAuth()
    override suspend fun unlockWithPin(pin: String, deviceId: String?): Result<AuthSession> = ApiMapper.emptyAuth()
    override suspend fun resetPassword(email: String, code: String, password: String): Result<Unit> = ApiMapper.emptyAuth()
    override suspend fun refreshToken(): Result<AuthSession> = ApiMapper.emptyAuth()
    override suspend fun verifyCode(email: String, code: String): Result<UserSummary> = ApiMapper.emptyAuth()
    override suspend fun poll(): Result<UserSummary> = ApiMapper.emptyAuth()

    /**
     * Customer, catalog and vehicle calls likewise ignore every argument, and nothing is kept from
     * one call to the next.
     */
    override suspend fun fetchCustomer(id: Long): Result<CustomerDetail> = ApiMapper.emptyOk()
    override suspend fun listCustomers(q: String, page: Int): Result<Page<CustomerRow>> = ApiMapper.emptyOk()
    override suspend fun createCustomer(
        name: String, phone: String, email: String, notes: String, consent: Boolean?,
    ): Result<CustomerDetail> = ApiMapper.emptyOk()
    override suspend fun updateCustomer(id: Long, name: String, phone: String, notes: String): Result<CustomerDetail> =
        ApiMapper.emptyOk()
    override suspend fun fetchVehicle(id: Long): Result<VehicleDetail> = ApiMapper.emptyOk()
    override suspend fun searchMakes(q: String): Result<List<String>> = ApiMapper.emptyOk()
    override suspend fun listModels(make: String, year: Int?): Result<CatalogModels> = ApiMapper.emptyOk()
    override suspend fun lookupVin(vin: String): Result<VinDecode> = ApiMapper.emptyOk()
    override suspend fun createVehicle(
        customerId: Long, vin: String?, plate: String?, nickname: String?, make: String?, model: String?,
        modelYear: Int?, colour: String?, mileageKm: Int?, plateNumber: String?, plateLetters: String?,
    ): Result<VehicleDetail> = ApiMapper.emptyOk()
    override suspend fun updateVehicle(
        id: Long, vin: String?, plate: String?, nickname: String?, make: String?, model: String?,
        modelYear: Int?, colour: String?, mileageKm: Int?, plateNumber: String?, plateLetters: String?,
    ): Result<VehicleDetail> = ApiMapper.emptyOk()

    /**
     * Scan, history, bay and photo calls return the same empty success, whatever ids or payloads
     * they are given.
     */
    override suspend fun scan(id: Long): Result<VehicleReport> = ApiMapper.emptyOk()
    override suspend fun history(vehicleId: Long, page: Int, perPage: Int): Result<Page<ScanSummary>> = ApiMapper.emptyOk()
    override suspend fun bayToday(): Result<List<BayVehicle>> = ApiMapper.emptyOk()
    override suspend fun attachPhoto(scanId: Long, photoB64: String): Result<Long> = ApiMapper.emptyOk()
    override suspend fun upload(vehicleId: Long, idempotencyKey: String, payloadJson: String): Result<SavedScan> =
        ApiMapper.emptyOk()

    /**
     * kind is used only here, so a log line can tell which ApiMapper slot an instance sits in.
     */
    override fun toString(): String = "DefaultCache($kind)"
}
