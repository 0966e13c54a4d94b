/*
 * Builds a vehicle record from five form fields and posts it under the customer currently chosen
 * in the session store. With no customer chosen it only writes a garage note into the session
 * state. Otherwise plate, nickname, make and model are trimmed, the year is added when it parses,
 * and the map goes to postWithFields with a DeskPostAction.
 */
package app.advanced

import androidx.compose.runtime.MutableState
import app.session2.DeskPostAction
import app.session2.ScanSession
import kotlinx.coroutines.flow.update

class AddVehicleAction(
    private val viewModel: ScanSession,
    private val plateInput: MutableState<String>,
    private val nicknameInput: MutableState<String>,
    private val makeInput: MutableState<String>,
    private val modelInput: MutableState<String>,
    private val yearInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val plate    = plateInput.value
        val nickname = nicknameInput.value
        val make     = makeInput.value
        val model    = modelInput.value
        val year     = yearInput.value
        // Register the vehicle under the chosen customer
        val customer = viewModel.store.customerId
        // A customer id of only spaces counts as blank here.
        if (customer.isBlank()) {
            val state = viewModel.state
            state.update { it.copy(garageNote = "Pick a customer first.") }
        } else {
            // LinkedHashMap keeps the key order
            val carInfo = LinkedHashMap<String, Any>()
            carInfo["plate"]    = plate.trim()
            carInfo["nickname"] = nickname.trim()
            carInfo["make"]     = make.trim()
            carInfo["model"]    = model.trim()
            // The year is parsed untrimmed, so " 2019" gives null and model_year is left out,
            // while "2019" is stored as the Int 2019.
            year.toIntOrNull()?.let { carInfo["model_year"] = it }
            viewModel.postWithFields("/api/edge/customers/" + customer + "/vehicles",
                carInfo, DeskPostAction(viewModel, 0))
        }
    }
}
