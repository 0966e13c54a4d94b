/*
 * Draws the scan screen's reader Bluetooth card and starts the system screens its buttons lead to.
 * Case 0 checks the Bluetooth connect permission and shows either a denied or a no-paired-reader
 * message. Its button opens the app's settings or Bluetooth settings to match. Any other case
 * shows pairing instructions and a Bluetooth settings button, and the label composables pick the
 * button texts.
 */
package app.scan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.scan2.findActivity
import net.mivalin.elmbridge.R
import app.ui.theme.MinTouchTarget

/** The reader Bluetooth card's body: the denied / no-paired-reader notice, or the pairing instructions. */
@Composable
fun BluetoothCardContent(caseIndex: Int, context: Context) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(if (caseIndex == 0) 8.dp else 12.dp),
    ) {
        if (caseIndex == 0) {
            // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31, S); below
            // that denied is always false and the no-paired text shows.
            val denied =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
                        PackageManager.PERMISSION_GRANTED
            Text(text = stringResource(if (denied) R.string.scan_reader_bluetooth_denied else R.string.scan_reader_no_paired))
            // Remembered on denied and context, so the click lambda is rebuilt only when the
            // permission result or context changes.
            val openBluetooth = remember(denied, context) { { openReaderBluetooth(context, denied) } }
            Button(
                openBluetooth,
                modifier = Modifier.fillMaxWidth().heightIn(min = MinTouchTarget).testTag("reader-open-bluetooth"),
            ) { OpenBluetoothLabel(denied) }
        } else {
            Text(text = stringResource(R.string.scan_reader_pairing), style = MaterialTheme.typography.titleLarge)
            Text(text = stringResource(R.string.scan_reader_pairing_body))
            val openSettings = remember(context) { { openBluetoothSettings(context) } }
            Button(
                openSettings,
                modifier = Modifier.fillMaxWidth().heightIn(min = MinTouchTarget).testTag("scan-reader-bluetooth-settings"),
            ) { BluetoothSettingsLabel() }
        }
    }
}

/** The notice's button: the app's settings when the Bluetooth permission is denied, else Bluetooth's. */
fun openReaderBluetooth(context: Context, denied: Boolean) {
    if (denied) {
        // The package URI built from packageName opens this app's own details page, where the
        // permission can be granted.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)),
        )
        return
    }
    // The hosting activity starts it when one can be found.
    (context.findActivity() ?: context).startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
}

fun openBluetoothSettings(context: Context) {
    // Started straight on the given context, without the activity lookup openReaderBluetooth does.
    context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
}

@Composable
fun OpenBluetoothLabel(denied: Boolean) {
    // denied turns the label into the open-settings text so it matches where openReaderBluetooth
    // goes.
    Text(stringResource(if (denied) R.string.scan_reader_open_settings else R.string.scan_reader_open_bluetooth))
}

@Composable
fun BluetoothSettingsLabel() {
    Text(stringResource(R.string.scan_reader_open_bluetooth))
}
