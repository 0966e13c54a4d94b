/*
 * Failures are one object each when they carry nothing, and data classes when they carry a code or
 * field errors. ApiError is abstract rather than sealed, so subclasses can be declared in other
 * files and a when over it needs an else branch. Unknown is nested and is named ApiError.Unknown;
 * the rest are top-level. ServerError defaults to code "bad_response" and status 0. The two
 * typealiases at the end name object types, so each has exactly one value.
 */
package app.garage

/**
 * Why a call failed. AppHttp maps the server's error body to one of these; [Invalid], [Rejected],
 * [VinInUse] and [RateLimited] live in their own files.
 */
abstract class ApiError {
    /** A failure that nothing else describes, such as an exception while uploading. */
    data object Unknown : ApiError()
}

/** 401, or no session to send: sign in again. */
data object Unauthorized : ApiError()

/** 403 without a more precise code. */
data object Forbidden : ApiError()

/** The request did not reach the server or its answer did not come back. */
data object NetworkFailure : ApiError()

data object InvalidCredentials : ApiError()

data object AccountDisabled : ApiError()

/** The server revoked this device or its PIN (device_revoked, pin_revoked). */
data object DeviceRevoked : ApiError()

data object PinInvalid : ApiError()

data object PinNotSet : ApiError()

/** A sign-in or reset code that does not match (code_invalid). */
data object WrongCode : ApiError()

data object CodeExpired : ApiError()

/** Too many wrong codes: the code is void (too_many_attempts). */
data object AttemptsExceeded : ApiError()

/** Any other error code; code is "http_<status>" when the body named none. */
data class ServerError(
    val code: String = "bad_response",
    val message: String = "",
    val status: Int = 0,
) : ApiError()

/** Field errors, e.g. {"phone": ["Enter a valid phone number."]}. */
data class ValidationFailed(val errors: Map<String, List<String>>) : ApiError()

/** What a failed send reports. */
typealias ApiErrorKinds = NetworkFailure

/** What a call reports when no session can be had: none stored, or the refresh failed. */
typealias SessionErrorKinds = Unauthorized
