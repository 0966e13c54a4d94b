package app.garage

import app.scan.ScanCar

/** The vehicle a scan is for, with its customer's name: the scan tab's [ScanCar]. */
typealias ScanTargetInfo = ScanCar
