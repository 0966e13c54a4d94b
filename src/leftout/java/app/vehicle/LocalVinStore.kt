package app.vehicle

import app.car.CarLinks
import app.car.CarMemory

/**
 * The car's memory and link stores, handed to the vehicle form.
 */
class CarVin(
    val memory: CarMemory,
    val links: CarLinks,
)
