/*
 * Wraps one HTTP send with a token check, a single refresh-and-resend on 401, and final parsing by
 * client.parseResponse. An IO failure on the main send maps to the network error kind, while any
 * failure during refresh maps to the session error kind.
 */
package app.garage

import java.io.IOException

/**
 * Sends a request; on a 401 for an authenticated call it refreshes the session once
 * and repeats the request.
 */
internal suspend fun <T> RetryingRequest(
    allowRefresh: Boolean,
    client: AppHttp,
    method: String,
    path: String,
    query: Map<String, Any?>?,
    body: Map<String, Any?>?,
    extra: String?,
    retryOnUnauthorized: Boolean,
    parse: AppParse<T>,
): Result<T> {
    val networkError = ApiErrorKinds
    val sessionError = SessionErrorKinds

    // For authenticated calls, a missing or empty stored token fails at once without touching the
    // network.
    if (allowRefresh) {
        val token = client.sessionStore.read()?.token
        if (token.isNullOrEmpty()) {
            return ErrResult(sessionError)
        }
    }

    var r = try {
        client.send(method, path, query, body, allowRefresh, extra)
    } catch (e: IOException) {
        return ErrResult(networkError)
    }

    if (r.code == 401 && allowRefresh && retryOnUnauthorized) {
        // The refresh endpoint itself is never retried, which keeps refresh from recursing, and
        // its 401 falls through to parsing.
        if (path != "/api/app/auth/refresh") {
            try {
                val refreshed = client.parseResponse(
                    client.send("POST", "/api/app/auth/refresh", emptyMap(), emptyMap(), true, null),
                    true,
                    client.authFromData,
                )
                if (refreshed is Success) {
                    client.saveSession(refreshed.value)
                } else {
                    return ErrResult(sessionError)
                }
            } catch (e: IOException) {
                return ErrResult(sessionError)
            }

            try {
                // A second 401 is not retried again and goes to parseResponse like any other
                // response.
                r = client.send(method, path, query, body, allowRefresh, extra)
            } catch (e: IOException) {
                return ErrResult(networkError)
            }
        }
    }

    return client.parseResponse(r, allowRefresh, parse)
}
