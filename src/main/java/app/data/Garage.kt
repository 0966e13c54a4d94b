/*
 * Gives the search API its home-screen name and a locator that fetches it from ApiMapper on every
 * call.
 */
package app.data

import app.garage.ApiMapper
import app.garage.SearchApi

/** The workshop's customers-and-vehicles API, as the home screens take it. */
typealias Garage = SearchApi

/** Where the home screens get the current one: the API locator's search slot. */
object GarageProvider {
    val shared: GarageProvider get() = this

    fun current(): Garage = ApiMapper.searchApi()
}
