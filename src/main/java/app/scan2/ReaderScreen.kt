/*
 * Draws the reader picker for a scan. It shows a last-used card, a Wi-Fi address field with its
 * single row, one row per other listed reader, and a notice when no Bluetooth reader is listed,
 * followed by buttons for finding, pairing help and connecting. The highlighted row is local
 * Compose state, seeded from the saved default, the last-used choice or the current selection.
 * Every tap updates it and reports the choice through onChoose, and Connect reports it again with
 * any Wi-Fi choice resolved against the field. isSameReader and resolveWifiReader decide which
 * rows count as selected.
 */
package app.scan2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.text.format.DateUtils
import app.scan.BluetoothCardContent
import app.scan.ReaderChoice
import app.scan.ReaderType
import app.scan.ScanPrefs
import app.scan.ScanState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.theme.AddressContainer as AddressWrapper
import app.ui.theme.MinControlHeight as ControlSize
import app.ui.theme.wrapWithIsolates as formatAddress
import net.mivalin.elmbridge.R

/**
 * Address used for the Wi-Fi reader whenever the address field is blank.
 */
private const val WIFI_DEFAULT_ADDRESS = "192.168.0.10:35000"

/**
 * Every row tap moves the local highlight and also reports the choice through onChoose, so the
 * caller sees a choice before Connect is pressed. Connect then reports the highlighted choice
 * again.
 */
@Composable
fun showReaderScreen(
    state: ScanState,
    onWifi: (String) -> Unit,
    onChoose: (ReaderChoice) -> Unit,
    memory: ScanPrefs,
) {
    val wifiAddress = state.wifiAddress
    val readers = state.readers
    val selected = state.selected
    val context = LocalContext.current
    // The stored last-used choice, or null when none is stored. It drives the last-used card, and
    // the same reader is skipped in the list below.
    val lastUsed = memory.loadChoice()
    // The raw preferences are read directly for the used_at timestamp.
    val prefs: SharedPreferences = memory.prefs
    // Null when the key is missing or holds zero or less, so the last-used card then shows no
    // relative time.
    val lastUsedAt = if (prefs.contains("used_at")) prefs.getLong("used_at", 0L).takeIf { it > 0L } else null
    // A saved default reader takes precedence over the last-used one.
    val defaultReader = memory.loadDefaultChoice() ?: lastUsed
    // Keyed on kind and address, so a change to the default or selected reader resets the
    // highlight and drops a row tapped earlier.
    val highlighted = remember(defaultReader?.kind, defaultReader?.address, selected?.kind, selected?.address) {
        // Example: with no default and no last-used choice, the highlight starts on the current
        // selection, or on nothing when that is null too.
        mutableStateOf(defaultReader ?: selected)
    }
    // remember without keys keeps the help toggle across recompositions; it starts closed.
    var showPairing = remember { mutableStateOf(false) }
    Text(
        text = stringResource(R.string.scan_reader_title),
        style = MaterialTheme.typography.headlineMedium,
    )
    // The last-used card appears only when a choice has been stored.
    if (lastUsed != null) {
        // Wifi readers also count as the same when the highlighted one has the resolved address
        val lastWins = isSameReader(highlighted.value, lastUsed) ||
            (highlighted.value?.kind == ReaderType.Wifi && lastUsed.kind == ReaderType.Wifi &&
                highlighted.value?.address == resolveWifiReader(state, lastUsed).address)
        // The label and the card always appear together, above the other readers.
        Text(
            text = stringResource(R.string.scan_reader_last_used),
            modifier = Modifier.testTag("reader-last-used-label"),
            style = MaterialTheme.typography.labelLarge,
        )
        // Example: the last-used choice is Wi-Fi at a:1, the field holds b:2 and the highlight is
        // Wi-Fi b:2. isSameReader fails, but the resolved address matches, so the card shows as
        // selected. A tap passes the stored choice as it is, without resolving it.
        showLastUsedReader(
            reader = lastUsed,
            lastUsedAt = lastUsedAt,
            selected = lastWins,
            onClick = {
                highlighted.value = lastUsed
                onChoose(lastUsed)
            },
        )
    }
    Text(
        text = stringResource(R.string.scan_reader_other),
        style = MaterialTheme.typography.labelLarge,
    )
    // The field only reports edits through onWifi. The text shown is whatever state.wifiAddress
    // holds on the next recomposition.
    OutlinedTextField(
        value = wifiAddress,
        onValueChange = onWifi,
        modifier = Modifier.fillMaxWidth().heightIn(min = ControlSize).testTag("scan-wifi"),
        label = { Text(stringResource(R.string.scan_reader_wifi)) },
        singleLine = true,
    )
    // The label is empty and the address falls back like resolveWifiReader, so this row matches
    // what resolveWifiReader produces for the current field.
    val wifiReader = ReaderChoice(
        kind = ReaderType.Wifi,
        address = wifiAddress.ifBlank { WIFI_DEFAULT_ADDRESS },
        label = "",
    )
    // The highlight keeps the address from the moment of the tap. Example: tap with the field at
    // x:1, then type x:2. The row loses its highlight because x:1 no longer matches, but Connect
    // still sends x:2 through resolveWifiReader.
    showReaderItem(
        tag = "reader-wifi",
        name = stringResource(R.string.scan_reader_wifi),
        subtitle = stringResource(R.string.scan_reader_type_wifi),
        address = wifiReader.address,
        selected = isSameReader(highlighted.value, wifiReader),
        onClick = {
            highlighted.value = wifiReader
            onChoose(resolveWifiReader(state, wifiReader))
        },
    )
    // Rows follow the order of state.readers.
    for (reader in readers) {
        // Listed Wi-Fi readers are skipped because the single Wi-Fi row above stands for all of
        // them.
        if (reader.kind == ReaderType.Wifi) continue
        // Compared by kind and address only, so the reader already shown in the last-used card is
        // not listed twice.
        if (lastUsed != null && isSameReader(reader, lastUsed)) continue
        // Every Simulated row gets the same tag, while Bluetooth tags include the address.
        showReaderItem(
            tag = when (reader.kind) {
                // The address keeps each Bluetooth row's test tag unique.
                ReaderType.Bluetooth -> "reader-bt-${reader.address}"
                ReaderType.Wifi -> "reader-wifi"
                ReaderType.Simulated -> "reader-sim"
            },
            name = reader.label.ifBlank {
                // A blank label falls back to the simulated reader's title or to the address. When
                // the address is used, showReaderItem leaves out the separate address line.
                when (reader.kind) {
                    ReaderType.Simulated -> stringResource(R.string.scan_reader_simulated)
                    else -> reader.address
                }
            },
            subtitle = stringResource(readerTypeStringRes(reader)),
            address = reader.address,
            selected = isSameReader(highlighted.value, reader),
            onClick = {
                highlighted.value = reader
                onChoose(reader)
            },
        )
    }
    // The notice shows whenever no Bluetooth reader is listed, including when the list is empty.
    if (readers.isEmpty() || readers.none { it.kind == ReaderType.Bluetooth }) {
        // The notice text comes from BluetoothCardContent, which is given the screen's context.
        Card(
            modifier = Modifier.fillMaxWidth().testTag("reader-no-paired"),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        ) {
            BluetoothCardContent(0, context)
        }
    }
    OutlinedButton(
        onClick = {},
        modifier = Modifier.fillMaxWidth().heightIn(min = ControlSize).testTag("scan-reader-find"),
    ) {
        Text(stringResource(R.string.scan_reader_find))
    }
    // Each press flips the pairing help card that is drawn below the Connect button.
    OutlinedButton(
        onClick = { showPairing.value = !showPairing.value },
        modifier = Modifier.fillMaxWidth().heightIn(min = ControlSize).testTag("scan-reader-pairing"),
    ) {
        Text(stringResource(R.string.scan_reader_pairing))
    }
    // Does nothing when no row is highlighted; a Wi-Fi choice picks up the field's address at the
    // moment of the click.
    Button(
        onClick = {
            highlighted.value?.let { onChoose(resolveWifiReader(state, it)) }
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = ControlSize).testTag("scan-connect"),
    ) {
        Text(stringResource(R.string.scan_connect))
    }
    if (showPairing.value) {
        Card(
            modifier = Modifier.fillMaxWidth().testTag("scan-reader-help"),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        ) {
            BluetoothCardContent(1, context)
        }
    }
}

/**
 * Non-Wi-Fi readers are returned unchanged; a Wi-Fi reader keeps its label but always takes the
 * current field address, or WIFI_DEFAULT_ADDRESS when the field is blank.
 */
fun resolveWifiReader(state: ScanState, reader: ReaderChoice): ReaderChoice {
    // Example: a Wi-Fi choice labelled "Shop" becomes "Shop" at the default address when the field
    // is blank, and at "reader:35001" when that is typed.
    if (reader.kind != ReaderType.Wifi) return reader
    val address = state.wifiAddress.ifBlank { WIFI_DEFAULT_ADDRESS }
    // A new ReaderChoice is built, and only kind, address and label are carried over.
    return ReaderChoice(kind = reader.kind, address = address, label = reader.label)
}

/**
 * The card form of a reader row, used for the last-used choice along with its relative time.
 */
@Composable
fun showLastUsedReader(
    reader: ReaderChoice,
    lastUsedAt: Long?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Same fallback to the address as the list rows use.
    val name = reader.label.ifBlank { reader.address }
    // The card shows selection by its colour, instead of the tagged marker the list rows use.
    val color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
    Card(
        modifier = Modifier.fillMaxWidth().heightIn(min = ControlSize)
            .testTag("reader-last-used")
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = color),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The control and the card both run onClick.
            RadioButton(selected, onClick)
            Column(modifier = Modifier.weight(1f)) {
                Text(text = name, style = MaterialTheme.typography.titleMedium)
                Text(text = stringResource(readerTypeStringRes(reader)), style = MaterialTheme.typography.bodyMedium)
                if (lastUsedAt != null) {
                    // The span is relative to the moment of composition, e.g. "5 minutes ago", and
                    // changes only on recomposition.
                    Text(text = DateUtils.getRelativeTimeSpanString(lastUsedAt).toString())
                }
            }
        }
    }
}

/**
 * One selectable row of the list. The whole row and its radio button both run onClick.
 */
@Composable
fun showReaderItem(
    tag: String,
    name: String,
    subtitle: String,
    address: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = ControlSize)
            .testTag(tag)
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected, onClick)
        // When the name is the address, formatAddress wraps it and the separate address line is
        // left out, so the address appears only once.
        Column(modifier = Modifier.weight(1f)) {
            // Only a name equal to the address is passed through formatAddress.
            Text(
                text = if (name == address) formatAddress(name) else name,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (name != address) {
                // Example: the Wi-Fi row's title is a string resource, not its address, so the
                // address line is shown with the tag reader-address-reader-wifi.
                showAddressLabel(address = address, tag = "reader-address-$tag")
            }
        }
        // The tagged 8 dp spacer marks the selected row for tests; it draws nothing visible.
        if (selected) {
            Spacer(
                Modifier.size(8.dp).testTag("reader-selected"),
            )
        }
    }
}

@Composable
fun showAddressLabel(address: String, tag: String) {
    AddressWrapper {
        Text(text = address, modifier = Modifier.testTag(tag))
    }
}

/**
 * Example: a Bluetooth reader whose address starts with usb: gets the USB label. A simulated
 * reader reuses the simulated title string as its type.
 */
fun readerTypeStringRes(reader: ReaderChoice): Int {
    // The "usb:" prefix decides the label before the kind is checked.
    if (reader.address.startsWith("usb:")) return R.string.scan_reader_type_usb
    return when (reader.kind) {
        ReaderType.Bluetooth -> R.string.scan_reader_type_bluetooth
        ReaderType.Wifi -> R.string.scan_reader_type_wifi
        ReaderType.Simulated -> R.string.scan_reader_simulated
    }
}

/**
 * Two Wi-Fi choices with different labels but the same address count as the same reader.
 */
fun isSameReader(a: ReaderChoice?, b: ReaderChoice): Boolean {
    // The label is ignored, and a null reader never matches.
    return a != null && a.kind == b.kind && a.address == b.address
}

/**
 * Unwraps nested ContextWrappers until an Activity is found, or returns null when the chain ends
 * without one.
 */
fun Context.findActivity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
