/*
 * Writes a callback's argument into one MutableState, with caseIndex choosing how the argument is
 * cast and transformed, so one class can back many input callbacks. Most cases store a String as
 * given; cases 8, 13, 18 and 20 store it upper-cased. Cases 16 and 28 store a Boolean and case 1
 * stores a PinEvent. Case 0 ignores its Map argument and stores a fresh value from
 * EmptyListFactory.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.auth.PinEvent
import app.scan2.EmptyListFactory

/**
 * The state is typed Any?, so nothing checks that the type a case stores matches what readers of
 * the state expect.
 */
class StateSetterDispatcher(
    private val state: MutableState<Any?>,
    private val caseIndex: Int
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // The cast only checks that a Map arrived. Its contents are never read, so any map
                // replaces the state with EmptyListFactory.create().
                arg as Map<*, *>
                state.value = EmptyListFactory.create()
            }

            1 -> {
                var event = arg as PinEvent
                state.value = event
            }

            2 -> {
                var setting = arg as String
                state.value = setting
            }

            3 -> {
                var setting = arg as String
                state.value = setting
            }

            4 -> {
                var setting = arg as String
                state.value = setting
            }

            5 -> {
                var setting = arg as String
                state.value = setting
            }

            6 -> {
                var setting = arg as String
                state.value = setting
            }

            7 -> {
                var setting = arg as String
                state.value = setting
            }

            8 -> {
                var setting = arg as String
                // uppercase() applies locale-independent rules, so "ab1c" is stored as "AB1C" on
                // every device.
                state.value = setting.uppercase()
            }

            9 -> {
                var setting = arg as String
                state.value = setting
            }

            10 -> {
                var setting = arg as String
                state.value = setting
            }

            11 -> {
                var setting = arg as String
                state.value = setting
            }

            12 -> {
                var setting = arg as String
                state.value = setting
            }

            13 -> {
                var setting = arg as String
                state.value = setting.uppercase()
            }

            14 -> {
                var setting = arg as String
                state.value = setting
            }

            15 -> {
                var setting = arg as String
                state.value = setting
            }

            16 -> {
                // A null or mismatched argument makes the cast throw and leaves the state
                // unchanged. The String cases behave the same way.
                var setting = arg as Boolean
                state.value = setting
            }

            17 -> {
                var setting = arg as String
                state.value = setting
            }

            18 -> {
                var setting = arg as String
                state.value = setting.uppercase()
            }

            19 -> {
                var setting = arg as String
                state.value = setting
            }

            20 -> {
                var setting = arg as String
                state.value = setting.uppercase()
            }

            21 -> {
                var setting = arg as String
                state.value = setting
            }

            22 -> {
                var setting = arg as String
                state.value = setting
            }

            23 -> {
                var setting = arg as String
                state.value = setting
            }

            24 -> {
                var setting = arg as String
                state.value = setting
            }

            25 -> {
                var setting = arg as String
                state.value = setting
            }

            26 -> {
                var setting = arg as String
                state.value = setting
            }

            27 -> {
                var setting = arg as String
                state.value = setting
            }

            28 -> {
                var setting = arg as Boolean
                state.value = setting
            }

            else -> {
                // Indices above 28 or below 0 fall through to a plain String store.
                var setting = arg as String
                state.value = setting
            }

        }
        // Every case ends here, so the result is always Unit and the instance fits wherever a
        // Unit-returning callback is expected.
        return Unit
    }
}
