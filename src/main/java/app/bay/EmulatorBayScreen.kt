package app.bay

import androidx.compose.runtime.Composable
import app.advanced.showHub
import app.garage.SearchApi
import app.session2.ScanSession

/**
 * The bay for one vehicle: the Advanced hub over the bay session [model], with the line of
 * [vehicleId] looked up through [api]; back with nothing open below calls [onBack].
 */
@Composable
fun EmulatorBayScreen(model: ScanSession, api: SearchApi, vehicleId: Long?, onBack: () -> Unit) =
    showHub(model, vehicleId, api, onBack)
