/*
 * Dispatches a one-argument callback by kind and casts the argument to what that branch expects.
 * Make searches run only for two or more trimmed characters, and kind 2 flips the layer
 * horizontally while mirroring is on.
 */
package app.advanced

import androidx.compose.ui.graphics.GraphicsLayerScope
import app.session2.ScanSession

class HudToggleAction(private val model: ScanSession, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(`p0`: Any?) {
        when (kind) {
            1 -> (`p0` as String).also { if (it.trim().length >= 2) model.searchMakes(it) }
            2 -> (`p0` as GraphicsLayerScope).scaleX = if (model.store.mirrorHud) -1f else 1f
            3 -> {
                model.store.mirrorHud = (`p0` as Boolean)
                model.store.touch()
            }
            0 -> model.scanDevices()
            else -> (`p0` as String).also { if (it.trim().length >= 2) model.searchMakes(it) }
        }
    }

}
