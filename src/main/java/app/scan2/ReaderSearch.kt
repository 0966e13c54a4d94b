/*
 * Turns a customer search into one flat list of vehicles, fetching each matching customer's
 * details in turn and tagging every vehicle with that customer's name.
 */
package app.scan2

import app.garage.SearchApi
import app.garage.Success
import app.scan.ScanCar

suspend fun searchReaders(api: SearchApi, query: String): List<ScanCar> {
    val page = api.search(query, 1)
    if (page !is Success) return emptyList()
    // Only the first eight rows of page 1 are expanded, and each costs one sequential getCustomer
    // call.
    return page.data.items.take(8).flatMap { row ->
        val detail = api.getCustomer(row.id)
        if (detail is Success) {
            val cars = detail.data.vehicles.map { vehicle ->
                ScanCar(
                    id = vehicle.id,
                    vin = vehicle.vin,
                    plate = vehicle.plate,
                    nickname = vehicle.nickname,
                    make = vehicle.make,
                    model = vehicle.model,
                    customerName = row.name,
                )
            }
            // Falls back to all of the customer's vehicles when none match the query
            cars.filter { it.matches(query) }.ifEmpty { cars }
        } else {
            // A customer whose details fail to load adds no vehicles, and the other customers
            // still appear.
            emptyList()
        }
    }
}
