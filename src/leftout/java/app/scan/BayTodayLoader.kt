package app.scan

import app.garage.AppHttp
import app.garage.ErrResult
import app.garage.Success
import app.ui.NavLambdaDispatcher

class BayTodayLoader(private val http: AppHttp) {

    suspend fun load(): List<BayTodayCar>? {
        val response = http.request("GET", "/api/app/bay-today", null, null, null, NavLambdaDispatcher(29))
        // Null stands for any failed request, kept apart from an empty list of cars.
        return when (response) {
            is Success -> {
                response.data as List<BayTodayCar>
            }
            is ErrResult -> {
                null
            }
        }
    }
}
