package app.scan

/** The scan session saves each report through the upload queue. */
typealias ResultSaver = JobQueue

/** The event after which the bay list is read again: the scan is saved on the server. */
typealias ReaderDone = SavedServerScanId

/** A car of today's bay, as the server lists it. */
typealias BayTodayCar = ScanCar

/** One decoded signal of the car's signal pack. */
typealias LiveSignal = SignalLine
