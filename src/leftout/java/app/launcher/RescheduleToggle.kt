/*
 * Suspend callback with two modes picked by its constructor. Kind 0 writes a stored flag into a
 * RescheduleState, first cancelling its pending task when the state goes from active to inactive,
 * then calls onChanged. Kind 1 enables or disables the RescheduleReceiver component according to
 * the Boolean passed at call time.
 */
package app.launcher

import android.content.Context
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import androidx.work.impl.utils.setComponentEnabled

class RescheduleToggle private constructor(
    private val kind: Int,
    private val state: RescheduleState?,
    private val enabled: Boolean,
    private val context: Context?
) : suspend (Any?) -> Unit {

    constructor(context: Context) : this(1, null, false, context)

    constructor(state: RescheduleState, enabled: Boolean) : this(0, state, enabled, null)

    override suspend fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val current = state!!
                // Cancel pending work when switching from active to inactive.
                if (!enabled && current.active) {
                    current.pendingTask?.cancel()
                }
                // The state is written only after the check above, so the check compares against
                // the old value.
                current.active = enabled
                current.onChanged?.invoke()
            }
            else -> {
                // The call argument must be a Boolean, or the cast throws ClassCastException.
                setComponentEnabled(
                    context!!,
                    RescheduleReceiver::class.java,
                    value as Boolean
                )
            }
        }
    }
}
