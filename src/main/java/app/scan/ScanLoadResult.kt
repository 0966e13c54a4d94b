package app.scan

import app.garage.ScanTargetInfo

/**
 * Result of a targets load. [fromCache] is true when loading failed and the
 * cached list, if any, is returned instead.
 */
data class ScanLoadResult(val items: List<ScanTargetInfo>?, val fromCache: Boolean)
