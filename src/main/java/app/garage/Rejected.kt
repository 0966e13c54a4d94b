/*
 * An ApiError whose defaults describe an unreadable response with status 0.
 */
package app.garage

data class Rejected(
    val code: String = "bad_response",
    val message: String? = "The desk returned an unreadable response.",
    val status: Int = 0,
) : ApiError()
