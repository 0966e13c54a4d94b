/*
 * Turns an ApiError into the outbox's next move and into the short code stored on the row. A
 * Reject carries the same code that errorCode gives.
 */
package net.mivalin.elmbridge.data.sync

import app.garage.AccountDisabled
import app.garage.ApiError
import app.garage.DeviceRevoked
import app.garage.Forbidden
import app.garage.Invalid
import app.garage.NetworkFailure
import app.garage.RateLimited
import app.garage.Rejected
import app.garage.ServerError
import app.garage.Unauthorized
import app.garage.ValidationFailed
import app.garage.VinInUse

/** What the outbox does with a row whose upload failed. */
sealed interface UploadStep {
    /** Try again later (counted: the fifth failure marks the row failed). */
    data object Retry : UploadStep

    /** Nothing can be sent until the user signs in again: the row goes back to the queue, uncounted. */
    data object Stop : UploadStep

    /** The server refused this scan for good: [code], and the label of the vehicle the car belongs to. */
    data class Reject(val code: String, val label: String?) : UploadStep
}

/** A VIN that belongs to another vehicle rejects the scan; a lost session stops the queue; anything else is retried. */
internal fun ApiError.classify(): UploadStep = when (this) {
    is VinInUse -> UploadStep.Reject(errorCode(), otherVehicleLabel)
    // These four are objects, matched by equality; every other error, network and server errors
    // included, is retried.
    Unauthorized, Forbidden, DeviceRevoked, AccountDisabled -> UploadStep.Stop
    else -> UploadStep.Retry
}

/** The error code kept on the outbox row: the server's own code where it sent one. */
internal fun ApiError.errorCode(): String = when (this) {
    is ServerError -> code
    is Rejected -> code
    is VinInUse -> "vin_in_use"
    is ValidationFailed, is Invalid -> "validation_failed"
    is RateLimited -> "rate_limited"
    // Errors without a code of their own get fixed strings; an error type not listed here is
    // stored as "error".
    NetworkFailure -> "network"
    Unauthorized -> "unauthorized"
    Forbidden -> "forbidden"
    DeviceRevoked -> "device_revoked"
    AccountDisabled -> "account_disabled"
    else -> "error"
}
