package app.advanced

import net.mivalin.elmbridge.data.PidSpec

/** Matches a PID spec with the same pid and mode. */
class PidModeMatcher(
    private val pidSpec: PidSpec,
    private val variant: Int
) : (PidSpec) -> Boolean {
    /**
     * Only pid and mode are compared, so specs that differ in other fields still match.
     */
    override fun invoke(it: PidSpec): Boolean = (it.pid == pidSpec.pid && it.mode == pidSpec.mode)
}
