package app.scan2

/** An item of the scan tab's lists; [app.scan.VehicleId] is the one for a vehicle. */
abstract class ScanListItem
