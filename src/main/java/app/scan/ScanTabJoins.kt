package app.scan

import android.content.Context
import app.garage.AppHttp
import app.garage.SearchApi
import java.io.File

// Placeholders with the shapes the app's root and its graph pass on for the scan tab, so the app
// starts before the scan tab's classes are in the build (src/leftout/java/app/scan). Replace each
// with the real class as it moves into src/main (ScanRepository.kt, the scan-bay cache, ScanPrefs
// and the Bluetooth reader check), then delete this file.

/** The scan targets repository (src/leftout/java/app/scan/ScanRepository.kt). */
class ScanRepository

/** The scan targets cache in filesDir/scan-bay.json. */
class ScanStore(val file: File)

/** Builds the repository from today's bay (BayTodayLoader), search and lookup by id over [api], cached in [store]. */
fun scanRepository(http: AppHttp, api: SearchApi, store: ScanStore): ScanRepository = ScanRepository()

/** The remembered reader (ScanPrefs). */
class ScanController(val context: Context)

/** The Bluetooth reader check (BluetoothReaderChecker). */
class ScanConnector(val context: Context)
