/*
 * Handles one settings action or list build, chosen by caseIndex, by casting the three constructor
 * values and the single argument to the types that case expects. Cases 0 and 2 store a user choice
 * in SharedPreferences and then update observable state. Case 1 forwards to a database helper and
 * returns its result. Every other index fills scope from a list. Passing values in the wrong order
 * fails with ClassCastException at the first cast.
 */
package app.ui

import androidx.room.support.AutoClosingRoomOpenHelper
import app.auth.AppearancePrefs
import app.ThemeChoice
import customers.KeySelector
import app.session2.BayState
import app.session2.ScanSession
import app.advanced.ComposableMapLambda
import app.scan.ReaderChoice
import app.scan.ScanPrefs

// Settings callbacks and list content, selected by caseIndex.
class SettingsActionHandler(val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?, val caseIndex: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val appearance = firstArg as AppearancePrefs
                val onThemeChanged = secondArg as Function1<ThemeChoice, Unit>
                val themeState = thirdArg as t1.t0_2<ThemeChoice>
                val theme = p1 as ThemeChoice
                // The choice reaches themeState and the prefs before the mode is mapped, so an
                // ordinal above 2 throws only after both have already changed.
                themeState.value = theme
                appearance.prefs.edit().putString("theme", theme.name).apply()
                // Night mode for the theme: -1 follows the system, 1 is light, 2 is dark.
                val mode = when (theme.ordinal) {
                    0 -> -1
                    1 -> 1
                    2 -> 2
                    else -> throw NoWhenBranchMatchedException()
                }
                h.p_2.l(mode)
                onThemeChanged.invoke(theme)
            }
            1 -> {
                val table = firstArg as String
                val clause = secondArg as String?
                val args = thirdArg as Array<Any?>?
                val db = p1 as p5.a_2
                // Only this case returns a value; every other case falls through to return Unit.
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.l(table, clause, args, db)
            }
            2 -> {
                val scanPrefs = firstArg as ScanPrefs
                val revision = secondArg as t1.x0_2
                val dialogState = thirdArg as t1.t0_2<Boolean>
                val choice = p1 as ReaderChoice
                // commit() writes the three keys synchronously, unlike apply() in case 0;
                // UiActionRunner case 5 removes the same three keys.
                scanPrefs.prefs.edit().putString("default_kind", choice.kind.name).putString("default_address", choice.address).putString("default_label", choice.label).commit()
                revision.i(revision.h() + 1)
                dialogState.value = false
            }
            else -> {
                // Any caseIndex other than 0, 1 and 2 lands here, negatives included.
                val list = firstArg as List<Any?>
                val state = secondArg as BayState
                val session = thirdArg as ScanSession
                val scope = p1 as c1.h_2
                val header = SessionHeader(state, session, list, 2)
                c1.h_2.b(scope, null, b2.c_2(-1437111330, header, true), 3)
                val keySelector = KeySelector(14)
                val size = list.size
                val itemKey = t1.j1_2(keySelector, 4, list)
                val itemContentType = d2.a_2(list, 1)
                val itemLambda = ComposableMapLambda(list, 0)
                scope.c(size, itemKey, itemContentType, b2.c_2(-632812321, itemLambda, true))
            }
        }
        return Unit
    }
}
