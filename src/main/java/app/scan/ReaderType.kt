/*
 * Defines the reader kinds and Bluetooth link kinds a scan works with, and gives ReaderChoice two
 * more names for the screens that carry it.
 */
package app.scan

/** The kinds of reader a scan can use; [ScanPrefs] stores a choice's kind by its name. */
enum class ReaderType {
    Bluetooth,
    Wifi,
    Simulated,
}

/** How a Bluetooth reader is reached: classic (RFCOMM) first, then BLE. */
enum class BluetoothLink {
    Classic,
    Ble,
}

/** A reader as the scan screen's state and the route's reader list carry it. */
typealias ReaderGuide = ReaderChoice

typealias ReaderConfig = ReaderChoice
