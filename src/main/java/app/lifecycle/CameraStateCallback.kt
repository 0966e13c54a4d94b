package app.lifecycle

import android.os.Looper
import androidx.compose.runtime.DisposableEffectScope

/**
 * Callbacks the slot hands out, chosen by [kind]: 0 and 1 take a permission result, 2 a bind
 * failure, 3 a batch of raw scanner strings, anything else sets up the slot's disposable effect.
 */
class CameraStateCallback(
    private val slot: VinCameraSlot, private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any = when (kind) {
        0 -> {
            if (value as Boolean) slot.start() else slot.setState(CameraState.Off)
            Unit
        }
        1 -> {
            if (value as Boolean) slot.start() else slot.setState(CameraState.Off)
            Unit
        }
        2 -> {
            // Any bind failure turns the slot off; the exception itself is not kept.
            value as Exception
            slot.setState(CameraState.Off)
            Unit
        }
        3 -> {
            @Suppress("UNCHECKED_CAST")
            val raws = value as List<String>
            val deduper = slot.deduper
            // Counting and the confirmed flag change only under the deduper's lock, so at most one
            // VIN is confirmed even if batches arrive on several threads.
            val confirmed = synchronized(deduper) {
                if (deduper.confirmed) null
                else {
                    var hit: String? = null
                    // A VIN counts as read once it has shown up in two batches.
                    for (vin in raws.flatMap { raw -> ScanDeduper.extractVins(raw) }.distinct()) {
                        val seen = (deduper.counts[vin] ?: 0) + 1
                        deduper.counts[vin] = seen
                        // The first VIN to reach two ends the loop, and the remaining candidates
                        // in this batch are not counted.
                        if (seen >= 2) { deduper.confirmed = true; hit = vin; break }
                    }
                    hit
                }
            }
            if (confirmed != null) {
                val deliver = { slot.onScanned(confirmed) }
                // Delivery happens on the main thread: directly when already on it, otherwise
                // posted through the slot's handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliver()
                } else {
                    slot.mainHandler.post { deliver() }
                }
            }
            Unit
        }
        else -> {
            (value as DisposableEffectScope).onDispose { slot.release() }
        }
    }
}
