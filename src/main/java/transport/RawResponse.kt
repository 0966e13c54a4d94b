package transport

/** One HTTP answer as AppHttp received it, with the session token the request carried. */
data class RawResponse(
    val status: Int,
    val body: String,
    val retryAfter: Long?,
    val token: String,
) {
    /** [status], under the name RetryingRequest reads. */
    val code: Int get() = status
}
