/*
 * Draws list item content as a four-argument function chosen by kind. Kinds 0 and 1 differ only in
 * the key passed to composer.Q. Each casts the field onRetry to a list, takes the CustomerRow at
 * the given index, and passes it to customerCard with the other two fields cast to functions. Any
 * other kind matches an entry against list's current value, unless the state held in
 * onDismissErrorBanner is true. When a non-null entry results, it is handed to o7.cd.a along with
 * onRetry.
 */
package app.vehicle

import app.auth.screens.customerCard
import app.garage.CustomerRow

class RowLambda(
    val onRetry: Any?,
    val onDismissErrorBanner: Any?,
    val list: Any?,
    val kind: Int,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(receiver: Any?, value: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val itemScope = receiver as c1.c_2
                val index = (value as Number).toInt()
                val composer = composerArg as t1.o_2
                val changed = (changedArg as Number).toInt()
                // Only when the two argument bits in changed (mask 6) are both clear is
                // composer.f(itemScope) consulted, adding 4 or 2. The index bits (mask 0x30) are
                // handled the same way, adding 32 or 16.
                var dirty = if ((changed and 6) == 0) (if (composer.f(itemScope)) 4 else 2) or changed else changed
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.d(index)) 32 else 16)
                }
                // 146 is bits 1, 4 and 7. So this test holds only when bit 0 of dirty is clear and
                // each of those three bits is set.
                if ((dirty and 0x93) == 146 && composer.x()) {
                    composer.L()
                } else {
                    // An index outside the list's range throws here, and so does an element that
                    // is not a CustomerRow.
                    val row = (onRetry as List<*>)[index] as CustomerRow
                    composer.Q(-210076054)
                    customerCard(row, onDismissErrorBanner as Function1<*, *>, list as Function1<*, *>, composer, 8)
                    composer.p(false)
                }
                return Unit
            }
            1 -> {
                val itemScope = receiver as c1.c_2
                val index = (value as Number).toInt()
                val composer = composerArg as t1.o_2
                val changed = (changedArg as Number).toInt()
                var dirty = if ((changed and 6) == 0) (if (composer.f(itemScope)) 4 else 2) or changed else changed
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.d(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146 && composer.x()) {
                    composer.L()
                } else {
                    val row = (onRetry as List<*>)[index] as CustomerRow
                    composer.Q(-1315835747)
                    customerCard(row, onDismissErrorBanner as Function1<*, *>, list as Function1<*, *>, composer, 8)
                    composer.p(false)
                }
                return Unit
            }
            else -> {
                val scope = receiver as v0.g_2
                var entry = value as k5.l_2?
                val composer = composerArg as t1.o_2
                if (!((onDismissErrorBanner as t1.t0_2<*>).value as Boolean)) {
                    // Use the latest matching entry from the current list
                    val entries = (list as t1.d2_2<*>).value as List<*>
                    // Starting the iterator at the list's size puts it after the last element, so
                    // previous() walks from the end. With entries [A, B, A2] where A2 equals A,
                    // the search returns A2.
                    val iterator = entries.listIterator(entries.size)
                    var found: Any? = null
                    while (iterator.hasPrevious()) {
                        val candidate = iterator.previous()
                        if (entry == candidate as k5.l_2?) {
                            found = candidate
                            break
                        }
                    }
                    // If no element is equal, entry becomes null and nothing is drawn below.
                    entry = found as k5.l_2?
                }
                if (entry != null) {
                    o7.cd.a(
                        entry, onRetry as c2.c_2,
                        b2.h_2.b(-1263531443, c3.b0_2(entry, 10, scope), composer),
                        composer, 384,
                    )
                }
                return Unit
            }
        }
    }
}
