/*
 * Creates a VehicleFormViewModel for one customer, passing the repository, VIN camera slot and
 * local VIN store along with the current calendar year.
 */
package app.ui

import androidx.lifecycle.viewmodel.CreationExtras
import app.lifecycle.VinCameraSlot
import app.vehicle.LocalVinStore
import app.vehicle.VehicleFormViewModel
import app.vehicle.VehicleRepository
import java.util.Calendar

class YearViewModelFactory(
    private val repository: VehicleRepository,
    private val customerId: Long,
    private val pending: VinCameraSlot,
    private val localVin: LocalVinStore,
) : (CreationExtras) -> VehicleFormViewModel {

    override fun invoke(extras: CreationExtras): VehicleFormViewModel {
        // The year is read once per call and passed as a plain int, so the view model keeps that
        // value rather than following the clock.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        return VehicleFormViewModel(repository, customerId, currentYear, pending, localVin)
    }
}
