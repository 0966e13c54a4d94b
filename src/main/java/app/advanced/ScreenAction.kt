/*
 * Applies the text in one input field to the session according to the kind fixed at construction.
 * It saves a layout, VIN, desk address or token in the store, or sends searches and a new job to
 * workshop endpoints. The layout, token-save and token-clear branches empty the field afterwards.
 */
package app.advanced

import app.http.ResponseHandler
import app.session2.DeskPostAction
import app.session2.ScanSession
import androidx.compose.runtime.MutableState
import java.net.URLEncoder
import java.util.Locale

class ScreenAction(
    private val model: ScanSession,
    private val inputState: MutableState<String>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> model.connectWifi(inputState.value)
            1 -> {
                model.store.createGaugeLayout(inputState.value)
                inputState.value = ""
            }
            2 -> {
                // The VIN is trimmed and upper-cased with the root locale, so the result does not
                // depend on the device language.
                model.store.jobVin = inputState.value.trim().uppercase(Locale.ROOT)
                model.store.touch()
            }
            // The query is trimmed and URL-encoded as UTF-8 so spaces and symbols survive in the
            // query string. Kinds 5 and 4 differ only in path and handler code.
            5 -> model.postWorkshop(
                "/api/edge/customers?q=${URLEncoder.encode(inputState.value.trim(), "UTF-8")}",
                ResponseHandler(15),
            )
            6 -> {
                model.store.deskUrl = inputState.value.trim().ifBlank { "https://obd.workshop.example" }
                model.store.touch()
            }
            4 -> model.postWorkshop(
                "/api/edge/stock?q=${URLEncoder.encode(inputState.value.trim(), "UTF-8")}",
                ResponseHandler(10),
            )
            // Customer and vehicle ids that are not integers are sent as null, and a blank title
            // becomes "Bay visit".
            3 -> model.postWithFields(
                "/api/edge/jobs",
                mapOf(
                    Pair("customer_id", model.store.customerId.toIntOrNull()),
                    Pair("vehicle_id", model.store.vehicleId.toIntOrNull()),
                    Pair("title", inputState.value.trim().ifBlank { "Bay visit" }),
                ),
                DeskPostAction(model, 1),
            )
            7 -> {
                // Save the entered token and clear the field. Blank is ignored.
                if (inputState.value.isNotBlank()) {
                    // Only a non-blank token is saved. Blank input leaves both the stored token
                    // and the field unchanged.
                    model.store.saveToken(inputState.value)
                    inputState.value = ""
                }
            }
            else -> {
                // Clear the saved token.
                model.store.clearToken()
                inputState.value = ""
            }
        }
    }

}
