/*
 * Fetches today's bay with a GET to the bay-today endpoint and returns the list on Success or null
 * on ErrResult. The class is also a suspend function value, so it can be passed where such a
 * loader is expected.
 */
package app.scan

import app.garage.AppHttp
import app.garage.ErrResult
import app.garage.Success
import app.ui.NavLambdaDispatcher

/** Today's bay from the server: the source [ScanRepository] loads first. */
class BayTodayLoader(private val http: AppHttp) : suspend () -> List<BayTodayCar>? {

    override suspend fun invoke(): List<BayTodayCar>? = load()

    suspend fun load(): List<BayTodayCar>? {
        val response = http.request("GET", "/api/app/bay-today", null, null, null, NavLambdaDispatcher(29))
        return when (response) {
            is Success -> {
                // Generic types are erased, so this checks only that the data is a List; element
                // types are not checked at this point.
                @Suppress("UNCHECKED_CAST")
                response.data as List<BayTodayCar>
            }
            is ErrResult -> {
                null
            }
        }
    }
}
