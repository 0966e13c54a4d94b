package net.mivalin.elmbridge.data.local

import androidx.sqlite.SQLiteConnection
import app.vehicle.CustomerEditViewModel
import app.vehicle.VinRepository

/**
 * Function bound to a captured value and an id; `kind` selects the body:
 * `0` and `1` run a DAO statement (target is the SQL) on the given
 * connection, anything else builds a [CustomerEditViewModel].
 */
class DaoBoundFunction(
    @JvmField val kind: Int,
    @JvmField val id: Long,
    @JvmField val target: Any,
) : Function1<Any?, Any?> {
    /**
     * Casts throw ClassCastException if target or p1 has the wrong type for kind; p1 is ignored by
     * the CustomerEditViewModel branch.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> PendingScanDao_Impl.markFailed(
            target as String,
            id,
            p1 as SQLiteConnection,
        )
        1 -> PendingScanDao_Impl.__markRetry(
            target as String,
            id,
            p1 as SQLiteConnection,
        )
        else -> CustomerEditViewModel(
            target as VinRepository,
            id,
        )
    }
}
