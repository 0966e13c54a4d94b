package app.vehicle

import app.garage.SearchApi

/**
 * Holds the API that VehicleFormViewModel calls for its server VIN check.
 */
class VinRepository(
    val api: SearchApi,
)
