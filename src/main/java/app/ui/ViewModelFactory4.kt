/*
 * On each call, builds a PinSetupViewModel when variant is 0 and a VehicleFlow for any other
 * value, both from the same PIN API, effect key and sign-out gate.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import app.auth.DelegatingPinApi
import app.auth.PinEffectKey
import app.auth.PinSetupViewModel
import app.auth.SignOutGate
import app.auth.VehicleFlow

class ViewModelFactory4(
    private val delegatingApi: DelegatingPinApi,
    private val effectKey: PinEffectKey,
    private val signOutGate: SignOutGate,
    private val variant: Int,
) : (CreationExtras) -> ViewModel {

    override fun invoke(extras: CreationExtras): ViewModel = when (variant) {
        0 -> PinSetupViewModel(delegatingApi, effectKey, signOutGate)
        else -> VehicleFlow(delegatingApi, effectKey, signOutGate)
    }
}
