/*
 * Builds a view model for one id, choosing its type by kind. Kind 0 gives a ScanViewModel with
 * ApiMapper's api, kind 1 gives a VinLookupViewModel with the current calendar year, and any other
 * value gives an EditCustomerViewModel. The CreationExtras argument is ignored, so the result
 * depends only on the constructor values.
 */
package app.ui

import androidx.lifecycle.viewmodel.CreationExtras
import app.garage.ApiMapper
import app.garage.SearchApi
import app.vehicle.EditCustomerViewModel
import app.vehicle.ScanViewModel
import app.vehicle.VinLookupViewModel
import java.util.Calendar

class ViewModelFactory2(
    private val factory: SearchApi,
    private val id: Long,
    private val kind: Int
) : Function1<CreationExtras, Any> {

    /**
     * This secondary constructor always selects kind 0.
     */
    constructor(
        id: Long,
        factory: SearchApi
    ): this(
        factory = factory,
        id = id,
        kind = 0
    )

    override fun invoke(extras: CreationExtras): Any {

        return when (kind) {

            0 -> {
                ScanViewModel(
                    factory,
                    id,
                    ApiMapper.api()
                )
            }

            1 -> {
                VinLookupViewModel(
                    factory,
                    id,
                    Calendar.getInstance().get(Calendar.YEAR)
                )
            }

            else -> {
                EditCustomerViewModel(
                    id,
                    factory
                )
            }
        }
    }
}
