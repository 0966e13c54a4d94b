/*
 * Adapts a nullable no-argument action into a one-argument function chosen by kind; only kind 0
 * uses the argument, and the others ignore it and return Unit.
 */
package androidx.room

import driver.SqlConnection

class f(@JvmField val kind: Int, @JvmField val action: (() -> Any?)?) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> RoomDatabase.a(action, arg as SqlConnection)
        1 -> {
            action?.invoke()
            Unit
        }
        // Keyboard action handlers.
        2 -> {
            action!!.invoke()
            Unit
        }
        else -> {
            action!!.invoke()
            Unit
        }
    }
}
