/*
 * Renders a button label: ub.a resolves the settings string when openSettings is true, or the
 * Bluetooth string otherwise, and i4_2.b gets it with fixed default arguments.
 */
package app.scan

import app.ui.factory.t0_2
import net.mivalin.elmbridge.R
import app.scan2.ub
import app.ui3.i4_2
import t1.o_2

/** Label for the button that opens the Bluetooth screen or, if [openSettings], the settings screen. */
class OpenBluetoothButton(@JvmField val openSettings: Boolean) : Function3<t0_2, o_2, Int, Unit> {
    override fun invoke(scope: t0_2, composer: o_2, changed: Int) {
        // The label is drawn unless changed masked with 0x11 equals 16 (16 or 48 match, 17 does
        // not) and composer.x() is true.
        if ((changed and 0x11) == 16 && composer.x()) {
            composer.L()
        } else {
            i4_2.b(
                ub.a(
                    if (openSettings) R.string.scan_reader_open_settings else R.string.scan_reader_open_bluetooth,
                    composer,
                ),
                null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070,
            )
        }
    }
}
