/*
 * Renders the customers screen body through invoke, which casts its second argument to the
 * composer and its third to an int of change flags. Unless the skip check passes, it emits one
 * layout node, then picks exactly one child from the state in a fixed order: loading, offline,
 * empty, no matches or the customer list. Every branch passes its own integer to composer.Q first
 * and calls composer.p(false) after its content.
 */
package app.vehicle

import app.auth.screens.customerListContent
import app.auth.screens.emptyState
import app.auth.screens.loadingState
import app.auth.screens.offlineState
import net.mivalin.elmbridge.R

/**
 * The constructor fixes the state and callbacks for the lambda's lifetime, while scrollState.value
 * is read again on each invocation and handed to the list.
 */
class PullToRefreshLambda(
    val state: CustomersUiState,
    val onAddCustomerClicked: () -> Unit,
    val onRowClicked: Function1<String, Unit>,
    val onLoadMoreRequested: Function1<Unit, Unit>,
    val onRetry: () -> Unit,
    val scrollState: t1.t0_2<SortOrder>,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as t1.o_2
        val changed = (changedArg as Number).toInt()
        // Masking with 0x11 yields 16 only when bit 4 is set and bit 0 is clear. For example,
        // changed 16 gives 16 and, with composer.x() true, only L() runs, while changed 17 or 0
        // goes to rendering.
        if ((changed and 0x11) == 16 && composer.x()) {
            composer.L()
        } else {
            val fillModifier = androidx.compose.foundation.layout.c_2.b
            val measurePolicy = b1.o_2.e(f2.b_2.J, false)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = f2.a_2.c(fillModifier, composer)
            val constructor = e3.i.b
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            t1.d_2.R(measurePolicy, composer, e3.i.e)
            t1.d_2.R(localMap, composer, e3.i.d)
            val setHash = e3.i.f
            // The key hash is written only for a new node or when it differs from the stored one.
            if (composer.O || composer.G() != compositeKeyHash) {
                o7.u_2.v(compositeKeyHash, composer, compositeKeyHash, setHash)
            }
            t1.d_2.R(materialized, composer, e3.i.c)
            val rows = state.rows
            // Order matters. Full-screen loading and offline states appear only while no rows are
            // loaded, so rows already shown stay visible during a reload or after an error.
            if (state.loading && rows.isEmpty()) {
                composer.Q(1171799584)
                loadingState(0, composer)
                composer.p(false)
            } else if (state.error && rows.isEmpty()) {
                composer.Q(1171802085)
                offlineState(onRetry, composer, 0)
                composer.p(false)
            } else if (rows.isEmpty() && state.query.isBlank()) {
                composer.Q(1171805054)
                emptyState(0, composer)
                composer.p(false)
            } else if (rows.isEmpty()) {
                composer.Q(1966286663)
                val text = o7.ub.a(R.string.customers_no_matches, composer)
                val style = (composer.k(p1.o4_2.a) as p1.n4_2).g
                p1.i4_2.b(
                    text,
                    androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.b_2.e(f2.n_2.a, 16f),
                        "no-matches",
                    ),
                    0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, style,
                    composer, 48, 0, 65532,
                )
                composer.p(false)
            } else {
                composer.Q(1171816599)
                customerListContent(
                    state, scrollState.value, onRowClicked, onLoadMoreRequested,
                    onAddCustomerClicked, onRetry, composer, 8,
                )
                composer.p(false)
            }
            // Closes the group that wraps the emitted layout node.
            composer.p(true)
        }
        // Unit is returned from both paths because the Function3 signature requires a value.
        return Unit
    }
}
