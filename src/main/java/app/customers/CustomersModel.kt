package app.customers

/** What the customer screens load through (the API wrapper of app.vehicle), as the home screen builds it. */
typealias CustomersModel = app.vehicle.VinRepository
