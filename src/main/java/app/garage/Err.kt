/*
 * Wraps an ApiError as a failed Result whose value type is Nothing, so it holds no value.
 */
package app.garage

data class Err(val error: ApiError) : Result<Nothing>()
