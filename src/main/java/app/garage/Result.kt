/*
 * The subclasses are top-level, so callers can name Success and Err without the Result prefix; the
 * nested and top-level aliases all resolve to these two types.
 */
package app.garage

/**
 * Outcome of every API call: [Success] with the decoded value, or [Err] (also named [ErrResult])
 * with the [ApiError]. AppHttp's own names for the two, HttpResult/HttpSuccess/HttpFailure, are
 * the same types.
 */
sealed class Result<out T> {
    // The nested names some screens use.
    typealias Success<T> = app.garage.Success<T>
    typealias Error = Err

    /**
     * Covers both cases with no else because Result is sealed. Being inline, its lambdas may
     * return from the calling function.
     */
    inline fun <R> fold(onSuccess: (T) -> R, onFailure: (ApiError) -> R): R = when (this) {
        is app.garage.Success -> onSuccess(value)
        is Err -> onFailure(error)
    }
}

/**
 * Covariant in T, so a Success<Nothing> fits where any Success is expected.
 */
data class Success<out T>(val value: T) : Result<T>() {
    /** [value], under the name some callers read. */
    val data: T get() = value
}

typealias ErrResult = Err

typealias HttpResult<T> = Result<T>

typealias HttpSuccess<T> = Success<T>

typealias HttpFailure = Err

/** Decodes a 2xx JSON object into the call's value. */
typealias AppParse<T> = (Map<*, *>) -> T
