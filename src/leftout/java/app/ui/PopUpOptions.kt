/*
 * Serves as a one-argument function whose kind picks the job: kind 0 configures a
 * NavOptionsBuilder to pop up to customers_home, and any other kind passes inclusive and a
 * SupportSQLiteDatabase to a Room helper and returns its result.
 */
package app.ui

import androidx.navigation.NavOptionsBuilder
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase

class PopUpOptions(
    private val kind: Int,
    private val inclusive: Boolean
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {

        return when (kind) {

            0 -> {

                val popUpToBuilder = p1 as NavOptionsBuilder

                popUpToBuilder.popUpTo("customers_home") {
                    saveState = true
                }
                popUpToBuilder.launchSingleTop = true
                // State is always saved on pop, but it is restored only when inclusive is true.
                popUpToBuilder.restoreState = inclusive

                Unit
            }

            else -> {

                AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.t(
                    inclusive,
                    p1 as SupportSQLiteDatabase
                )
            }
        }
    }
}
