package app.advanced

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.screens.bodyText
import app.auth.screens.caption
import app.auth.screens.getBorderColor
import app.auth.screens.getCardColor
import app.auth.screens.getMutedColor
import app.auth.screens.getSelectedColor
import app.auth.screens.labeledInput
import app.auth.screens.screenTitle
import app.auth.screens.sectionHeader
import app.auth.screens.selectableButton
import app.auth.screens.textButton
import app.session2.BayState
import app.session2.ScanSession
import app.ui.theme.ProvideLayoutDirection
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.Store

// Connection options and desk settings of the advanced panel.
object AdvancedScreens {
    @Composable
    fun ConnectOptions(bay: ScanSession,state: BayState){
        val context=LocalContext.current
        var manualWifi by remember{mutableStateOf("")}
        // The result callback refreshes the device lists whatever the user granted or denied.
        val permissionLauncher=rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){bay.refreshDevices()}
        // Runs once each time this screen enters composition, not on every recomposition.
        LaunchedEffect(Unit){bay.requestDevices(context,permissionLauncher)}
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())){
            screenTitle(stringResource(R.string.adv_next_connect))
            bodyText(stringResource(R.string.adv_connect_lede))
            // Only the exact status "connected" gets the card color; every other status is muted.
            val statusColor=if(state.status=="connected")getCardColor() else getMutedColor()
            Text(state.detail,color=statusColor)
            if(state.identity.isNotBlank())Text(state.identity,Modifier.padding(bottom=8.dp),color=getBorderColor())
            sectionHeader(stringResource(R.string.adv_bt))
            // An empty paired list with unmatched devices present gets the next message instead,
            // so only one of the two shows.
            if(state.paired.isEmpty() && state.other.isEmpty())
                Text(stringResource(R.string.adv_bt_none),color=getBorderColor())
            if(state.paired.isEmpty() && state.other.isNotEmpty())
                Text(stringResource(R.string.adv_bt_no_elm),color=getBorderColor())
            for(device in state.paired){
                Text(device.first,color=getMutedColor())
                caption(device.second)
                // Connect buttons stay disabled while busy is non-empty, so only one connection
                // attempt runs at a time.
                selectableButton(stringResource(R.string.adv_connect_action),
                    remember(bay,device.second){{bay.connectBluetooth(device.second)}},enabled=state.busy.isEmpty())
            }
            // Devices that do not look like an adapter stay behind a toggle.
            if(state.other.isNotEmpty()){
                // Remembered inside the branch, so the toggle resets to hidden whenever the other
                // list empties and later fills again.
                var showingForeign by remember{mutableStateOf(false)}
                textButton(
                    stringResource(if(showingForeign)R.string.adv_bt_hide_other else R.string.adv_bt_other),
                    remember{{showingForeign=!showingForeign}}
                )
                if(showingForeign){
                    Text(stringResource(R.string.adv_bt_not_named),color=getBorderColor())
                    for(device in state.other){
                        Text(device.first,color=getMutedColor())
                        caption(device.second)
                        selectableButton(stringResource(R.string.adv_connect_action),
                            remember(bay,device.second){{bay.connectBluetooth(device.second)}},enabled=state.busy.isEmpty())
                    }
                }
            }
            sectionHeader(stringResource(R.string.adv_wifi))
            bodyText(stringResource(R.string.adv_wifi_port,"35000"))
            ProvideLayoutDirection{
                OutlinedTextField(value=manualWifi,onValueChange={manualWifi=it},modifier=Modifier.fillMaxWidth(),singleLine=true,
                    placeholder={Text(stringResource(R.string.adv_wifi_hint))})
            }
            // The click lambda reads manualWifi through its state holder when clicked, so keying
            // only on bay still sends the latest typed text.
            selectableButton(stringResource(R.string.adv_connect_action),
                remember(bay){{bay.connectWifi(manualWifi)}},enabled=state.busy.isEmpty())
            sectionHeader(stringResource(R.string.adv_usb))
            if(state.usb.isEmpty())Text(stringResource(R.string.adv_usb_none),color=getBorderColor())
            for(device in state.usb){
                Text(device.first,color=getMutedColor())
                // Keyed on context too, because the USB connection is opened with it.
                selectableButton(stringResource(R.string.adv_connect_action),
                    remember(context,bay,device.second){{bay.connectUsb(context,device.second)}},enabled=state.busy.isEmpty())
            }
            sectionHeader(stringResource(R.string.adv_ble))
            bodyText(stringResource(R.string.adv_ble_lede))
            selectableButton(stringResource(R.string.adv_scan),
                remember(bay){{bay.scanBle()}},enabled=state.busy.isEmpty())
            for(device in state.ble){
                Text(device.first,color=getMutedColor())
                caption(device.second)
                selectableButton(stringResource(R.string.adv_connect_action),
                    remember(bay,device.second){{bay.connectBle(device.second)}},enabled=state.busy.isEmpty())
            }
            if(state.status=="connected")
                // Unlike the connect buttons, this one ignores busy, so a connection can be
                // dropped while work is running.
                selectableButton(stringResource(R.string.adv_disconnect),
                    remember(bay){{bay.disconnect()}})
            sectionHeader(stringResource(R.string.adv_clones))
            Text(stringResource(R.string.adv_clones_body),color=getSelectedColor())
            sectionHeader(stringResource(R.string.adv_limits))
            Text(stringResource(R.string.adv_limits_body),Modifier.padding(bottom=24.dp),color=getMutedColor())
        }
    }

    @Composable
    fun DeskSettings(bay: ScanSession,state: BayState,screenBuild: Int){
        val store: Store=bay.store
        // Read again from the store whenever screenBuild changes.
        val urlState=remember(screenBuild){mutableStateOf(store.deskUrl)}
        var url by urlState
        // Starts empty on purpose; the stored token is never loaded back into the field.
        var token by remember{mutableStateOf("")}
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())){
            screenTitle(stringResource(R.string.adv_desk))
            ProvideLayoutDirection{
                OutlinedTextField(url,{url=it},label={Text(stringResource(R.string.adv_desk_url))},
                    modifier=Modifier.fillMaxWidth(),singleLine=true)
            }
            // Keyed on urlState because a new screenBuild makes a new state holder, and a lambda
            // kept from before would save the old one's text.
            selectableButton(stringResource(R.string.adv_save_url),remember(bay,urlState){{bay.saveDeskUrl(url)}})
            // Shows that a token is saved, never the token itself.
            if(store.token().isNotEmpty())Text(stringResource(R.string.adv_token_saved),color=getCardColor())
            labeledInput(stringResource(R.string.adv_workshop_token),token,{token=it},password=true)
            // The typed token is cleared right after saving, so the field never keeps showing a
            // saved token.
            selectableButton(stringResource(R.string.adv_save_token),remember(bay){{bay.saveToken(token);token=""}})
            // Removal is offered only while a token is stored, and it also clears anything typed
            // but not saved.
            if(store.token().isNotEmpty())textButton(stringResource(R.string.adv_remove_token),
                remember(bay){{bay.removeToken();token=""}})
            selectableButton(stringResource(R.string.adv_next_upload),remember(bay){{bay.upload()}},enabled=state.busy.isEmpty())
            if(state.uploadNote.isNotBlank())Text(state.uploadNote,Modifier.padding(top=8.dp),color=getMutedColor())
        }
    }

}
