/*
 * Maps an integer kind to a scan-screen button label and renders it through the same gated path as
 * OpenBluetoothButton. The companion object holds nineteen shared instances, one for each kind
 * from 0 to 18, so callers pick a preset instead of passing raw numbers.
 */
package app.scan

import app.ui.factory.t0_2
import net.mivalin.elmbridge.R
import app.scan2.ub
import app.ui3.i4_2
import t1.o_2

/** Button label content for the scan screens; [kind] selects the label string. */
class ScanButtonContent(@JvmField val kind: Int) : Function3<t0_2, o_2, Int, Unit> {

    /**
     * When changed masked with 0x11 is 16 and composer.x() is true, only composer.L() runs.
     * Otherwise ub.a resolves textRes() and the result goes to i4_2.b.
     */
    override fun invoke(scope: t0_2, composer: o_2, changed: Int) {
        if ((changed and 0x11) == 16 && composer.x()) {
            composer.L()
        } else {
            i4_2.b(ub.a(textRes(), composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                0, 0, 131070)
        }
    }

    /**
     * The resource is picked again on each invocation rather than stored. Any kind outside 0 to
     * 17, including a negative one, falls through to the retry string.
     */
    private fun textRes(): Int = when (kind) {
        0 -> R.string.scan_reader_connect
        1 -> R.string.scan_reader_pairing
        2 -> R.string.scan_reader_open_bluetooth
        3 -> R.string.scan_reader_find
        4 -> R.string.scan_res_clear_confirm
        5 -> R.string.scan_pick_other
        6 -> R.string.scan_res_share
        7 -> R.string.scan_keep
        8 -> R.string.scan_res_done
        9 -> R.string.scan_attach_photo
        10 -> R.string.scan_res_clear_cancel
        11 -> R.string.scan_res_clear
        12 -> R.string.scan_prog_tech
        13 -> R.string.scan_bt_off_action
        14 -> R.string.scan_prog_stop
        15 -> R.string.scan_choose_another
        16 -> R.string.scan_bay_error
        17 -> R.string.scan_retry
        else -> R.string.scan_retry
    }

    companion object {
        @JvmField val CONNECT = ScanButtonContent(0)
        @JvmField val PAIRING = ScanButtonContent(1)
        @JvmField val OPEN_BLUETOOTH = ScanButtonContent(2)
        @JvmField val FIND = ScanButtonContent(3)
        @JvmField val CLEAR_CONFIRM = ScanButtonContent(4)
        @JvmField val PICK_OTHER = ScanButtonContent(5)
        @JvmField val SHARE = ScanButtonContent(6)
        @JvmField val KEEP = ScanButtonContent(7)
        @JvmField val DONE = ScanButtonContent(8)
        @JvmField val ATTACH_PHOTO = ScanButtonContent(9)
        @JvmField val CLEAR_CANCEL = ScanButtonContent(10)
        @JvmField val CLEAR = ScanButtonContent(11)
        @JvmField val PROG_TECH = ScanButtonContent(12)
        @JvmField val BT_OFF_ACTION = ScanButtonContent(13)
        @JvmField val PROG_STOP = ScanButtonContent(14)
        @JvmField val CHOOSE_ANOTHER = ScanButtonContent(15)
        @JvmField val BAY_ERROR = ScanButtonContent(16)
        @JvmField val RETRY = ScanButtonContent(17)
        /**
         * Kind 18 has no case of its own in textRes, so it reaches the else branch and shows the
         * same retry text as RETRY.
         */
        @JvmField val RETRY_FALLBACK = ScanButtonContent(18)
    }
}
