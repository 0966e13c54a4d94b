/*
 * Saves a new plate for one vehicle through the repository API and mirrors the outcome into the
 * view model's uiState. plateSaving is set before the call and cleared in both outcomes. On
 * success the matching vehicle in the cached customer gets the plate, and the plate draft and
 * target are reset; on failure plateError is set.
 */
package app.vehicle

import app.garage.CustomerDetail
import app.garage.CustomerVehicle
import app.garage.ErrResult
import app.garage.Success
import app.garage.VehicleDetail

class VehiclePlateUpdate(
    val viewModel: CustomerEditViewModel,
    val vehicleId: Long,
    val plate: String
) {

    suspend operator fun invoke() {
        // Also clears any earlier plateError, so a retry starts without the old error flag.
        viewModel.uiState = viewModel.uiState.copy(plateSaving = true, plateError = false)
        // Only the plate argument is filled in; every other positional field is sent as null.
        val result = viewModel.repository.api.updateVehicle(vehicleId, null, plate, null, null, null, null, null, null, null, null)
        when (result) {
            is Success -> {
                val saved = result.data

                val returnedPlate: String = saved.plate
                // A blank plate in the response falls back to the submitted one: response "" with
                // plate "AB12" gives "AB12".
                val plateToUse: String = if (returnedPlate.isBlank()) plate else returnedPlate

                val customer: CustomerDetail? = viewModel.uiState.customer
                val vehicles: List<CustomerVehicle>? = customer?.vehicles
                var updatedVehicles: List<CustomerVehicle>? = null
                if (vehicles != null) {
                    // Builds a new list in the same order, replacing only entries whose id equals
                    // vehicleId; if no entry matches, the copy is unchanged.
                    updatedVehicles = ArrayList<CustomerVehicle>(vehicles.size).apply {
                        for (item in vehicles) {
                            var vehicle: CustomerVehicle = item
                            if (vehicle.id == vehicleId) {
                                vehicle = vehicle.copy(
                                    plate = plateToUse
                                )
                            }
                            add(vehicle)
                        }
                    }
                }

                // With no cached customer or no vehicle list, the customer is kept as it was.
                val finalCustomer: CustomerDetail? = if (customer != null && updatedVehicles != null) {
                    customer.copy(
                        vehicles = updatedVehicles
                    )
                } else {
                    customer
                }

                // Clearing plateVehicleId and plateDraft ends the edit; plateError stays false
                // from the start of the call.
                viewModel.uiState = viewModel.uiState.copy(customer = finalCustomer, plateVehicleId = null, plateDraft = "", plateSaving = false)
            }
            is ErrResult -> {
                viewModel.uiState = viewModel.uiState.copy(plateSaving = false, plateError = true)
            }
        }
    }
}
