/*
 * Sends JSON requests to the app backend over a shared OkHttp client and turns the replies into
 * typed results. request switches to the IO dispatcher and hands the call, together with this
 * instance, to RetryingRequest. send builds and executes one blocking HTTP call and returns a
 * RawResponse that also carries the bearer token it used. parseResponse maps such a response into
 * HttpSuccess or an HttpFailure holding an ApiError. send reads the SessionStore on every call, so
 * a session written by saveSession changes the token and device id of later requests.
 */
package app.garage

import java.util.Locale
import java.util.concurrent.CancellationException

import app.auth.SessionStore
import app.auth.StoredSession
import auth.SessionSignals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.mivalin.elmbridge.data.DeskHttp
import net.mivalin.elmbridge.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import transport.RawResponse

/**
 * JSON request layer for the app backend. Builds the URL against the resolved base, sets
 * Accept / Accept-Language / X-Device-Id and (when authorized) the Bearer header, sends a JSON
 * body for every method except GET (and DELETE without a body), and maps the response into an
 * [HttpResult].
 */
class AppHttp(
    private val baseUrl: () -> String,
    internal val sessionStore: SessionStore,
    private val deviceIdProvider: () -> String,
    private val localeProvider: () -> String,
) {
    /**
     * Every AppHttp instance uses the same client object from SharedHttp.
     */
    private val client: OkHttpClient = SharedHttp.client

    /**
     * Perform a request on the IO dispatcher and return the mapped [HttpResult].
     * [deviceIdOverride], when not blank, replaces the stored device id in `X-Device-Id`.
     */
    suspend fun <T> request(
        method: String,
        path: String,
        query: Map<String, Any?>? = null,
        body: Map<String, Any?>? = null,
        deviceIdOverride: String? = null,
        parse: AppParse<T>,
        authorized: Boolean = true,
    ): HttpResult<T> = withContext(Dispatchers.IO) {
        // The value RetryingRequest yields is what request returns, and it is produced inside the
        // IO context.
        RetryingRequest(authorized, this@AppHttp, method, path, query, body, deviceIdOverride, authorized, parse)
    }

    /** Decodes the session that login, unlock and refresh return. */
    val authFromData: AppParse<AuthSession> = { map -> ApiMapper.session(map, null) }

    /** Store the signed-in session, keeping the per-device state when the device is unchanged. */
    fun saveSession(session: AuthSession) {
        val user = session.user
        val prev = sessionStore.read()
        // A blank device id from the server falls back to the stored id, then to deviceIdProvider.
        var deviceId = session.device.id
        if (deviceId.isBlank()) {
            deviceId = prev?.deviceId ?: deviceIdProvider()
        }
        // Per-device state carries over only when the stored device id equals the resolved one;
        // stored "a" and new "b" resets the PIN and biometric flags to false and the PIN length to
        // 4.
        val sameDevice = prev != null && prev.deviceId == deviceId
        val sameDevicePinned = sameDevice && prev != null && prev.hasPin
        // A user with a blank name keeps the previously stored user, if there is one.
        val storedUser = if (user.name.isNotBlank() || prev == null) user
        else prev.user ?: user
        var expiresAt = session.expiresAt
        // A blank expiry keeps the stored expiry, or becomes empty when nothing is stored.
        if (expiresAt.isBlank()) {
            expiresAt = prev?.expiresAt ?: ""
        }
        val interestedInHub = sameDevice && prev != null && prev.biometricEnabled
        val seenUnpaired = if (sameDevicePinned && prev != null) prev.pinLength else 4
        // The StoredSession arguments are positional, so their order must match its constructor.
        sessionStore.write(
            StoredSession(
                session.token,
                deviceId,
                storedUser,
                expiresAt,
                session.mustChangePassword,
                sameDevicePinned,
                interestedInHub,
                seenUnpaired,
            )
        )
    }

    companion object {
        /**
         * Content type for every request body that send builds.
         */
        internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

        /** Map a raw response into an [HttpResult]; 2xx bodies go through [decode]. */
        internal fun <T> parseResponse(
            response: RawResponse,
            notifySession: Boolean,
            decode: (Map<*, *>) -> T,
        ): HttpResult<T> {
            if (response.status in 200..299) {
                return try {
                    // A blank 2xx body decodes as an empty object.
                    val parsed: Any? = if (response.body.isBlank()) emptyMap<String, Any?>()
                    else Json.parse(response.body)
                    // A JSON array or scalar is not a map, so it becomes ServerError and never
                    // reaches decode.
                    val raw = parsed as? Map<*, *>
                    if (raw == null) {
                        HttpFailure(ServerError())
                    } else {
                        HttpSuccess(decode(raw))
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so coroutine cancellation is not reported as
                    // ServerError; any other parse or decode exception is.
                    if (e is CancellationException) throw e
                    HttpFailure(ServerError())
                }
            }
            // A non-2xx body that fails to parse or is not an object gives an empty ErrorBody, so
            // the mapping below falls back to the status code.
            val err = try {
                Json.parse(response.body) as? Map<*, *>
            } catch (e: Exception) {
                null
            }
            val body = if (err == null) {
                ErrorBody(null, "", emptyMap(), null, null, null)
            } else {
                val code = err["error"]?.toString()
                val message = err["message"]?.toString() ?: ""
                val rawErrors = err["errors"] as? Map<*, *>
                // Field errors are normalised to string lists: a list keeps its items with null as
                // "", null becomes an empty list, and a scalar such as "plate": "taken" becomes
                // plate to ["taken"].
                val errors: Map<String, List<String>> = rawErrors?.entries?.associate { (key, value) ->
                    key.toString() to when (value) {
                        is List<*> -> value.map { item -> item?.toString() ?: "" }
                        null -> emptyList()
                        else -> listOf(value.toString())
                    }
                } ?: emptyMap()
                val vid = err["vehicle_id"]
                // Ids are accepted as numbers or numeric strings; "12a" becomes null.
                val vehicleId = when (vid) { is Number -> vid.toLong(); is String -> vid.toLongOrNull(); else -> null }
                val cid = err["customer_id"]
                val customerId = when (cid) { is Number -> cid.toLong(); is String -> cid.toLongOrNull(); else -> null }
                // The label prefers other_vehicle_label and falls back to other_vehicle.label,
                // treating blank values as absent.
                val label = err["other_vehicle_label"]?.toString()?.takeIf { it.isNotBlank() }
                    ?: (err["other_vehicle"] as? Map<*, *>)?.get("label")?.toString()?.takeIf { it.isNotBlank() }
                ErrorBody(code, message, errors, vehicleId, customerId, label)
            }
            val status = response.status
            val retry = response.retryAfter
            val server = body.error
            val serverMessage = body.message
            val token = response.token
            val details = body.errors
            val vehicleId = body.vehicleId
            val customerId = body.customerId
            val label = body.otherVehicleLabel
            // Never echo the bearer token back in an error message.
            val message = if (token.isNotEmpty() && serverMessage.contains(token, ignoreCase = false))
                serverMessage.replace(token, "(redacted)")
            else serverMessage
            // Order decides the result: 429 beats any error code, error codes beat 401 and 403,
            // and field errors count only without a code. So 401 with "pin_invalid" gives
            // PinInvalid, and 500 with nothing gives ServerError("http_500", message, 500).
            val mapped: ApiError = when {
                // A missing or non-numeric Retry-After becomes 0.
                status == 429 -> RateLimited(retry ?: 0L)
                server == "invalid_credentials" -> InvalidCredentials
                server == "account_disabled" -> AccountDisabled
                server == "device_revoked" || server == "pin_revoked" -> DeviceRevoked
                server == "pin_invalid" -> PinInvalid
                server == "pin_not_set" -> PinNotSet
                server == "vin_in_use" -> VinInUse(vehicleId ?: 0L, customerId, label, message)
                server == "code_invalid" -> WrongCode
                server == "code_expired" -> CodeExpired
                server == "too_many_attempts" -> AttemptsExceeded
                server == "invalid_phone" -> {
                    // invalid_phone always yields a "phone" entry, using the message when the
                    // server sent none.
                    val withPhone = if (details.containsKey("phone")) details
                    else details + ("phone" to listOf(message))
                    ValidationFailed(withPhone)
                }
                details.isNotEmpty() && server == null -> ValidationFailed(details)
                status == 401 -> Unauthorized
                status == 403 -> Forbidden
                else -> ServerError(server ?: "http_$status", message, status)
            }
            // Only when notifySession is set, the session listener gets false for a revoked device
            // and true for a disabled account.
            if (notifySession && mapped is DeviceRevoked) SessionSignals.listener?.invoke(false)
            if (notifySession && mapped is AccountDisabled) SessionSignals.listener?.invoke(true)
            return HttpFailure(mapped)
        }

    /** Assemble the request, send it, and hand back the raw response. */
    internal fun send(
        method: String,
        path: String,
        query: Map<String, Any?>?,
        body: Map<String, Any?>?,
        authorized: Boolean,
        deviceIdOverride: String?,
    ): RawResponse {
        // The session is read on every call, so a session saved since the last request takes
        // effect immediately.
        val session = sessionStore.read()
        // The device id comes from a non-blank override, then the stored session, then
        // deviceIdProvider; if all are blank, no X-Device-Id header is sent.
        val deviceId = deviceIdOverride?.takeIf { it.isNotBlank() }
            ?: session?.deviceId?.takeIf { it.isNotBlank() }
            ?: deviceIdProvider().takeIf { it.isNotBlank() }
        // Trailing slashes are trimmed from whatever DeskHttp.base returns and a leading slash is
        // added to the path, so "api/" plus "cars" gives "api/cars". A null query value adds the
        // name without a value.
        val url = (DeskHttp.base(baseUrl()).trimEnd('/') + (if (!path.startsWith("/")) "/$path" else path))
            .toHttpUrl()
            .newBuilder()
            .apply { query?.forEach { (name, value) -> addQueryParameter(name, value?.toString()) } }
            .build()
        // The token is empty without a session and is passed into RawResponse so parseResponse can
        // redact it.
        val token = session?.token ?: ""
        // A locale such as " AR-eg" is trimmed and lowercased to start with "ar" and sends "ar";
        // every other locale sends "en".
        val builder = Request.Builder().url(url)
            .header("Accept", "application/json")
            .header("Accept-Language", if (localeProvider().trim().lowercase(Locale.ROOT)
                    .startsWith("ar")) "ar" else "en")
            .apply { if (!deviceId.isNullOrEmpty()) header("X-Device-Id", deviceId) }
            .apply { if (authorized && token.isNotEmpty()) header("Authorization", "Bearer $token") }
        // GET never has a body, DELETE has one only when given, and other methods always send one;
        // a null body is encoded as an empty map, because OkHttp rejects POST, PUT and PATCH
        // without a body.
        val hasBody = method != "GET" && (method != "DELETE" || body != null)
        val requestBody = if (hasBody) {
            Json.encode(body ?: emptyMap<String, Any?>()).toRequestBody(JSON_MEDIA_TYPE)
        } else null
        val request = builder.method(method, requestBody).build()

        // The body is read inside use, before the response is closed. Retry-After is kept only as
        // a whole number.
        return client.newCall(request).execute().use { response ->
            val retryAfter = response.header("Retry-After")?.trim()?.toLongOrNull()
            RawResponse(
                response.code,
                response.body?.string() ?: "",
                retryAfter,
                token,
            )
        }
    }

    /**
     * A fixed string is returned, so printing the instance exposes none of its providers or
     * session.
     */
    override fun toString() = "AppHttp"
}
