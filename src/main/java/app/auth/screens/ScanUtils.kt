/*
 * Picks the next guided step from the app's state and formats numbers for display; ScanUtils
 * forwards to these functions.
 */
package app.auth.screens

import java.util.Locale
import net.mivalin.elmbridge.obd.presentableScan

/**
 * The first failing check wins: connected but with no scan gives "Read the car".
 */
fun nextStep(status: String, scan: Map<String, Any?>?, hasIdentity: Boolean, uploadNote: String): Pair<String, String> = when {
    status != "connected" -> "Connect the adapter" to "connect"
    scan == null || !presentableScan(scan) -> "Read the car" to "read"
    !hasIdentity -> "Confirm the model" to "identity"
    // An empty, failed or locally kept note means the scan still needs uploading.
    uploadNote.isEmpty() || uploadNote.startsWith("Upload failed") || uploadNote.contains("kept on this phone") || uploadNote.contains("Paste the workshop") -> "Upload the scan" to "desk"
    else -> "Open live data" to "live"
}

/**
 * Anything that is not a list gives an empty list; non-map items are dropped, and keys become
 * strings.
 */
fun Any?.toMapList(): List<Map<String, Any?>> =
    (this as? List<*>)?.mapNotNull { (it as? Map<*, *>)?.mapKeys { e -> e.key.toString() } } ?: emptyList()

/**
 * 3.0 prints as 3, and 3.14159 prints as 3.14.
 */
fun formatNumber(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(Locale.US, v)

/** A reading's value as the screens print it. */
fun formatReading(v: Double): String = formatNumber(v)

/** The same helpers under the object name some screens call them by. */
object ScanUtils {
    fun nextStep(status: String, scan: Map<String, Any?>?, hasIdentity: Boolean, uploadNote: String) =
        app.auth.screens.nextStep(status, scan, hasIdentity, uploadNote)

    fun formatNumber(v: Double): String = app.auth.screens.formatNumber(v)
}
